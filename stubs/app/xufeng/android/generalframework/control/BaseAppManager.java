// Stands in for the author's unpublished base framework (xufeng.android.generalframework): the stack of running screens.
package xufeng.android.generalframework.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaseAppManager {

    private static BaseAppManager instance;

    private final List<Activity> activityStack = new ArrayList<Activity>();

    private BaseAppManager() {
    }

    public static synchronized BaseAppManager getAppManager() {
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        List<Activity> activities;
        synchronized (this) {
            activities = new ArrayList<Activity>(activityStack);
            activityStack.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用: 结束所有界面 (可在任意线程调用)
     */
    public void AppExit(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishAllActivity();
            }
        });
    }
}
