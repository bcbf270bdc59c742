// Stands in for the author's unpublished base framework (xufeng.android.generalframework): a callback whose result is
// the JSON body parsed into the type argument of the caller's subclass.
package xufeng.android.generalframework.okhttp.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class ResponseCallBack<T> extends Callback<T> {

    private final JsonResponseCallback serializator;

    public ResponseCallBack(JsonResponseCallback serializator) {
        this.serializator = serializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String body = response.body().string();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T result = serializator.transform(body, type);
        if (result == null) {
            throw new IOException("empty response body");
        }
        return result;
    }
}
