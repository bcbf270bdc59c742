// The phone's broadcast delivery (host side of the phone launcher, not part of the app): Robolectric shadows that
// hand a receiver an activity registered at run time that activity as its context, as Android does (Robolectric
// gives activities the application's base context and hands a receiver the sender's context). Use both:
// shadows = {Receivers.class, Receivers.Registry.class}.
package phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(BroadcastReceiver.class)
public class Receivers extends ShadowBroadcastReceiver {
    /** receiver -> the activity class whose code registered it */
    static final Map<BroadcastReceiver, Class<?>> OWNERS = Collections.synchronizedMap(new WeakHashMap<BroadcastReceiver, Class<?>>());

    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        Class<?> owner = OWNERS.get(real);
        if (owner != null) {
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                if (owner.isInstance(a)) {
                    context = a;
                }
            }
        }
        super.onReceive(context, intent, abort);
    }

    /** registerReceiver: remembers the activity class (if any) whose code registers the receiver */
    @Implements(className = "android.app.ContextImpl")
    public static class Registry extends ShadowContextImpl {

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            for (StackTraceElement e : new Throwable().getStackTrace()) {
                try {
                    Class<?> c = Class.forName(e.getClassName(), false, Receivers.class.getClassLoader());
                    if (Activity.class.isAssignableFrom(c)) {
                        OWNERS.put(receiver, c);
                        break;
                    }
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // not a class of the app
                }
            }
            return super.registerReceiver(receiver, filter);
        }
    }
}
