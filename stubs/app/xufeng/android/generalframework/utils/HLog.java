// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the app's log.
package xufeng.android.generalframework.utils;

import android.util.Log;

public class HLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
