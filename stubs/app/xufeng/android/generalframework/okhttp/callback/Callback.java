// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the callback of an HTTP call.
package xufeng.android.generalframework.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * 在网络线程把应答变成结果; 抛出异常时回调 onError
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** 主线程 */
    public abstract void onError(Call call, Exception e, int id);

    /** 主线程 */
    public abstract void onResponse(T response, int id);

    /**
     * 主线程: 下载进度 (0..1) 与总长度
     */
    public void inProgress(float progress, long total, int id) {
    }
}
