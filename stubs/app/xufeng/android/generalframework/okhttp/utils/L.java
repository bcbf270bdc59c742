// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the HTTP layer's log.
package xufeng.android.generalframework.okhttp.utils;

import android.util.Log;

public class L {

    private static final String TAG = "OkHttpUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
