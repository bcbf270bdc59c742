package com.alvero.tm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import stubserver.StubServer;
import xufeng.android.generalframework.okhttp.OkHttpUtils;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the app under Robolectric against the stand-in server (stubs/app/stubserver), started
 * in-process once, on free ports, with the proxy properties pointing at it; its state is reset before each test
 * (before the Application is made). Seed it through {@link #server} (addAccount, addWatch, bind, list, map...).
 */
@RunWith(JobTest.Runner.class)
@Config(sdk = 35)
public abstract class JobTest {

    /** shares the server's classes (and Gson's) between the test and the server, so tests can seed its state */
    public static class Runner extends RobolectricTestRunner {
        private static StubServer server;

        public Runner(Class<?> c) throws InitializationError {
            super(c);
            server();
        }

        public static synchronized StubServer server() {
            if (server == null) {
                try {
                    server = new StubServer().start(0, 0);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                server.log = Boolean.getBoolean("stub.log");
                server.setProxyProperties();
            }
            return server;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver.")
                    .doNotAcquirePackage("com.google.gson.")
                    .doNotAcquireClass(Runner.class)
                    .build();
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            server().reset();
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    protected final StubServer server = Runner.server();

    /** builds the activity and brings it to the resumed state */
    protected <T extends Activity> T startActivity(Class<T> cls) {
        return startActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected <T extends Activity> T startActivity(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        waitIdle();
        return a;
    }

    /**
     * Runs the main looper until no call is in flight and no work is due within 3 s of the (fake) clock; delayed
     * work (timers) runs by moving the clock, at most 10 s in one call.
     */
    protected void waitIdle() {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            looper.idle();
            if (OkHttpUtils.pendingCalls() > 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            Duration next = looper.getNextScheduledTaskTime();
            long now = SystemClock.uptimeMillis();
            if (next.isZero() || next.toMillis() - now > 3000 || next.toMillis() - start > 10000) {
                return;
            }
            looper.runToNextTask();
        }
    }

    /** the next activity the app started (and forgets it), or null */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        assertNotNull("no view " + idName, v);
        return v;
    }

    protected View view(Activity a, String idName) {
        return view(a.getWindow().getDecorView(), idName);
    }

    private static long lastClick;

    /** taps a view; taps come 850 ms apart in real time, as MsgActivity drops faster ones (its clock is real) */
    protected void click(Activity a, String idName) {
        long wait = lastClick + 850 - System.currentTimeMillis();
        if (wait > 0) {
            try { Thread.sleep(wait); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        lastClick = System.currentTimeMillis();
        view(a, idName).performClick();
        waitIdle();
    }

    protected void type(Activity a, String idName, String text) {
        ((TextView) view(a, idName)).setText(text);
    }

    /** the text of the latest toast, or null */
    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** the latest dialog shown (null if none) */
    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** clicks the view showing the text below root (a dialog's button: dialog().getWindow().getDecorView()) */
    protected void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
        waitIdle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
