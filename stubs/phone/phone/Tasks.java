// The phone's task list (host side of the phone launcher, not part of the app): a Robolectric shadow of
// ActivityManager whose getRunningTasks reports the task on top of the screen: the app's resumed (or resuming)
// activity, or the home screen when none of the app's activities is (the app is in the background, or an outside
// app such as the camera is on top).
package phone;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Implements(ActivityManager.class)
public class Tasks extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        Collection<Activity> resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        if (resumed.isEmpty()) { // one coming to the front (its onStart/onResume running) is on top already
            resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STARTED);
        }
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = resumed.isEmpty()
                ? new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher")
                : resumed.iterator().next().getComponentName();
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (maxNum > 0) {
            tasks.add(top);
        }
        return tasks;
    }
}
