// Stands in for the author's unpublished base framework (xufeng.android.generalframework): JSON writing.
package xufeng.android.generalframework.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJsonStr(Object object) {
        return GSON.toJson(object);
    }
}
