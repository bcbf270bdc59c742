// Stands in for the author's unpublished base framework (xufeng.android.generalframework): turns a JSON body into an object.
package xufeng.android.generalframework.okhttp.callback;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonResponseCallback {

    private final Gson gson = new Gson();

    public <T> T transform(String response, Type type) {
        return gson.fromJson(response, type);
    }
}
