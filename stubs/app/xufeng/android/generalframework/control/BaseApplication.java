// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the base Application.
package xufeng.android.generalframework.control;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class BaseApplication extends Application {

    private static final String SP_NAME = "generalframework_sp";
    private static final String CLASS_SUFFIX = "#class";

    private SharedPreferences sp() {
        return getSharedPreferences(SP_NAME, MODE_PRIVATE);
    }

    /**
     * 存储字符串
     */
    public void SpSave(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    /**
     * 读取字符串, 没有时为null
     */
    public String SpGet(String key) {
        return sp().getString(key, null);
    }

    /**
     * 存储对象: 类名和对象的JSON
     */
    public void SpSaveObject(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object == null) {
            editor.remove(key).remove(key + CLASS_SUFFIX);
        } else {
            editor.putString(key + CLASS_SUFFIX, object.getClass().getName());
            editor.putString(key, new Gson().toJson(object));
        }
        editor.commit();
    }

    /**
     * 读取对象, 没有或读不出时为null
     */
    public Object SpGetObject(String key) {
        String className = sp().getString(key + CLASS_SUFFIX, null);
        String json = sp().getString(key, null);
        if (className == null || json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Class.forName(className, true, getClassLoader()));
        } catch (Exception e) {
            return null;
        }
    }
}
