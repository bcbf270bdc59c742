// Stands in for the author's unpublished base framework (xufeng.android.generalframework): HTTP calls through OkHttp,
// answered on the main thread.
package xufeng.android.generalframework.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import xufeng.android.generalframework.okhttp.request.RequestCall;

public class OkHttpUtils {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;
    private static Handler mainHandler;
    private static final AtomicInteger pending = new AtomicInteger();

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 已执行而回调尚未在主线程运行完的请求数
     */
    public static int pendingCalls() {
        return pending.get();
    }

    public static void callStarted() {
        pending.incrementAndGet();
    }

    public static void callEnded() {
        pending.decrementAndGet();
    }

    /**
     * POST 一个字符串(JSON)请求体
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content = "";

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, content)).build());
        }
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }
}
