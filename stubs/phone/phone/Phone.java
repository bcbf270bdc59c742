// The phone: the launcher that runs the app under Robolectric (its host), not part of the app. It builds the
// Application from the manifest, launches the launcher activity, starts what the app starts (activities, results,
// services, the outside apps: camera, gallery, dialer, browser...) and reads commands from standard input, one a line:
//   type <id> <text>          type text into a view (replaces its text)
//   tap <id or text>          tap a view by its id name, or by its visible text (dialog buttons, list rows)
//   longpress <id or text>    long-press a view
//   swipe <id or text>        swipe a list's row to the left (opens its swipe menu)
//   drag <row> > <row>        long-press a list's row and drag it onto another row
//   hold <id or text> <s>     press a view, keep the finger down s seconds, let go (hold-to-talk)
//   back                      the back key (to the top dialog or popup, else the screen; cancels an outside app)
//   wait [s]                  until the app is idle (network done, nothing due soon), or s seconds
//   screen                    the screen: activity, its visible texts with their ids, web pages' addresses, dialogs,
//                             toasts, notifications
//   shot <file.png>           a screenshot of the top window (with its dialogs)
//   camera <text>             show the camera a QR code with the text (the open camera's next preview frame)
//   allow                     the system's permission dialog on top: allow what the app asked (back denies);
//                             the "install unknown apps" setting on top: turn it on and come back
//   photo <png>               the outside camera app takes this picture and returns it
//   gallery <png>             the outside gallery returns this picture
//   mic <amr>                 what the microphone hears from now on (recordings get these bytes)
//   fix <lat> <lon>           the phone's own GPS fix
//   home                      the home key: the home screen comes on top (the app goes to the background); back returns
//   quit
// Time runs as on a phone: the main looper, Robolectric's clock and the screen's frames follow real time.
// Run with -Dphone.http=host:port and -Dphone.socks=host:port (the stand-in server); stubs/run does this.
package phone;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import xufeng.android.generalframework.okhttp.OkHttpUtils;

import static org.robolectric.Shadows.shadowOf;

@RunWith(Phone.Runner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi",
        shadows = {Mic.class, Tasks.class, Speaker.class, Receivers.class, Receivers.Registry.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** points the proxy properties at the stand-in server before the Application is made */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            super(c);
            proxy(System.getProperty("phone.http"), "http.proxyHost", "http.proxyPort");
            proxy(System.getProperty("phone.socks"), "socksProxyHost", "socksProxyPort");
        }

        private static void proxy(String hostPort, String hostKey, String portKey) {
            if (hostPort == null || hostPort.isEmpty()) {
                return;
            }
            int i = hostPort.lastIndexOf(':');
            System.setProperty(hostKey, i < 0 ? "127.0.0.1" : hostPort.substring(0, i));
            System.setProperty(portKey, hostPort.substring(i + 1));
        }
    }

    private enum State { RESUMED, PAUSED, STOPPED }

    /** one screen of the task: an app activity, or an outside app (act == null) that the app started */
    private static final class Screen {
        ActivityController<? extends Activity> ctl;
        Activity act;
        Intent intent;
        Screen caller;
        int requestCode = -1;
        State state = State.RESUMED;

        String name() {
            return act != null ? act.getClass().getSimpleName() : "outside app: " + describe(intent);
        }
    }

    private final PrintStream out = System.out;
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    private Application app;
    private ShadowPausedLooper looper;
    private long lastReal;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("phone.log")) {
            ShadowLog.stream = System.err;
        }
        app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // its storage
        looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        ShadowChoreographer.setPaused(true); // frames come as the clock reaches them, not by moving it on
        lastReal = System.nanoTime();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    // stdin closed
                }
                lines.add("quit");
            }
        }, "phone-stdin");
        reader.setDaemon(true);
        reader.start();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            out.println("no launcher activity in the manifest");
            return;
        }
        out.println("phone: app " + app.getPackageName() + " (http proxy " + System.getProperty("http.proxyHost") + ":"
                + System.getProperty("http.proxyPort") + ", socks " + System.getProperty("socksProxyHost") + ":"
                + System.getProperty("socksProxyPort") + ")");
        open(launch, null, -1);
        lastReal = System.nanoTime(); // the clock starts when the first screen shows
        while (true) {
            step();
            String line = lines.poll(10, TimeUnit.MILLISECONDS);
            if (line == null) {
                continue;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable t) {
                out.println("error: " + t);
                t.printStackTrace();
            }
            step();
            out.flush();
        }
        out.println("phone: off");
        out.flush();
    }

    // ---- time, starts, finishes ----

    /** lets the clock catch up with real time (running what falls due), then follows what the app started */
    private void step() {
        long now = System.nanoTime();
        long ms = (now - lastReal) / 1000000;
        lastReal += ms * 1000000;
        try {
            looper.idleFor(Duration.ofMillis(ms));
        } catch (Throwable t) {
            crash(t);
        }
        try {
            follow();
        } catch (Throwable t) {
            crash(t);
        }
    }

    private void crash(Throwable t) {
        out.println("app error: " + t);
        t.printStackTrace();
    }

    private void follow() throws Exception {
        // Each step follows chains of starts, finishes and service changes for at most 20 rounds,
        // and anything still queued after the twentieth waits for the next step; a real phone
        // handles them without such a cap.
        for (int round = 0; round < 20; round++) {
            boolean changed = false;
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                ShadowActivity.IntentForResult r = nextForResult();
                open(i, top(), r == null ? -1 : r.requestCode);
                changed = true;
            }
            changed |= finishes();
            changed |= services();
            if (!changed) {
                return;
            }
            looper.idle();
        }
    }

    private static ShadowActivity.IntentForResult nextForResult() throws Exception {
        Object si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Method m = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
        m.setAccessible(true);
        return (ShadowActivity.IntentForResult) m.invoke(si);
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private void open(Intent intent, Screen caller, int requestCode) {
        // Any intent that is not one of the app's own activities becomes an outside screen with no
        // activity, even when no app would take it; on a real phone startActivity would throw
        // ActivityNotFoundException there, but here the start just shows the outside screen.
        Class<? extends Activity> cls = appActivity(intent);
        Screen below = top();
        if (below != null && below.act != null && below.state == State.RESUMED) {
            below.ctl.pause();
            below.state = State.PAUSED;
        }
        Screen s = new Screen();
        s.intent = intent;
        s.caller = caller;
        s.requestCode = requestCode;
        stack.add(s);
        if (cls != null) {
            try {
                s.ctl = Robolectric.buildActivity(cls, intent);
                s.act = s.ctl.get();
                s.ctl.setup();
            } catch (Throwable t) {
                crash(t);
                stack.remove(s);
                out.println("(" + cls.getSimpleName() + " did not start)");
                if (below != null && below.act != null && below.state == State.PAUSED) {
                    below.ctl.resume();
                    below.state = State.RESUMED;
                }
                return;
            }
        }
        out.println("-> " + s.name());
        if (below != null && below.act != null && below.state == State.PAUSED && !below.act.isFinishing()) {
            below.ctl.stop();
            below.state = State.STOPPED;
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> appActivity(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || ri.activityInfo == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                return null;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!app.getPackageName().equals(cn.getPackageName())) {
            return null;
        }
        try {
            Class<?> c = Class.forName(cn.getClassName(), false, Phone.class.getClassLoader());
            return Activity.class.isAssignableFrom(c) ? (Class<? extends Activity>) c : null;
        } catch (ClassNotFoundException e) {
            out.println("no such activity: " + cn.getClassName());
            return null;
        }
    }

    private boolean finishes() {
        boolean changed = false;
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen s = stack.get(k);
            if (s.act == null || !s.act.isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            if (s.state == State.RESUMED) {
                s.ctl.pause();
                s.state = State.PAUSED;
            }
            ShadowActivity sa = shadowOf(s.act);
            out.println("<- " + s.act.getClass().getSimpleName() + " finished");
            if (wasTop) {
                backTo(s, sa.getResultCode(), sa.getResultIntent());
            } else if (s.requestCode >= 0) {
                result(s, sa.getResultCode(), sa.getResultIntent());
            }
            try {
                if (s.state != State.STOPPED) {
                    s.ctl.stop();
                }
                s.ctl.destroy();
            } catch (Throwable t) {
                crash(t);
            }
        }
        if (changed && stack.isEmpty()) {
            out.println("(no screen left: the app is closed)");
        }
        return changed;
    }

    /** the screen s left the top: the one below comes back, with s's result when it asked for one */
    private void backTo(Screen s, int resultCode, Intent data) {
        Screen below = top();
        if (below != null && below.act != null && below.state == State.STOPPED) {
            below.ctl.restart();
            below.state = State.PAUSED;
        }
        if (s.requestCode >= 0) {
            result(s, resultCode, data);
        }
        if (below != null && below.act != null && below.state == State.PAUSED && !below.act.isFinishing()) {
            below.ctl.resume();
            below.state = State.RESUMED;
            out.println("-> back to " + below.name());
        }
    }

    private void result(Screen s, int resultCode, Intent data) {
        if (s.caller == null || s.caller.act == null || !stack.contains(s.caller)) {
            return;
        }
        ShadowActivity caller = shadowOf(s.caller.act);
        try {
            caller.receiveResult(s.intent, resultCode, data);
        } catch (RuntimeException e) {
            caller.internalCallDispatchActivityResult(null, s.requestCode, resultCode, data);
        }
    }

    private boolean services() {
        boolean changed = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            ComponentName cn = i.getComponent();
            if (cn == null) {
                out.println("service intent without a class: " + describe(i));
                continue;
            }
            try {
                ServiceController<? extends Service> c = services.get(cn.getClassName());
                if (c == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
                    c = Robolectric.buildService(cls, i).create();
                    services.put(cn.getClassName(), c);
                    out.println("-> service " + cls.getSimpleName());
                }
                // startId counts across all services here, so one service can see gaps between its
                // ids (1, then 3 after another service took 2); a real phone numbers each
                // service's starts on their own.
                c.withIntent(i).startCommand(0, ++startId);
            } catch (Throwable t) {
                crash(t);
            }
        }
        while ((i = shadowOf(app).getNextStoppedService()) != null) {
            if (i.getComponent() != null) {
                stopService(i.getComponent().getClassName());
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ShadowService ss = shadowOf(services.get(name).get());
            if (ss.isStoppedBySelf()) {
                stopService(name);
                changed = true;
            }
        }
        return changed;
    }

    private void stopService(String name) {
        // A stop destroys the service at once, even if a client is still bound to it; a real phone
        // keeps a started service that is also bound alive until its last client unbinds.
        ServiceController<? extends Service> c = services.remove(name);
        if (c != null) {
            try {
                c.destroy();
            } catch (Throwable t) {
                crash(t);
            }
            out.println("<- service " + name.substring(name.lastIndexOf('.') + 1) + " stopped");
        }
    }

    // ---- commands ----

    private void command(String line) throws Exception {
        String[] p = line.split("\\s+", 2);
        String cmd = p[0];
        String arg = p.length > 1 ? p[1].trim() : "";
        if (cmd.equals("type")) {
            String[] a = arg.split("\\s+", 2);
            View v = findById(a[0]);
            if (!(v instanceof TextView)) {
                out.println("no text field " + a[0]);
                return;
            }
            v.requestFocus();
            ((TextView) v).setText(a.length > 1 ? a[1] : "");
            if (v instanceof EditText) {
                ((EditText) v).setSelection(((EditText) v).getText().length());
            }
        } else if (cmd.equals("tap")) {
            View v = find(arg);
            if (v != null) {
                tap(v);
            }
        } else if (cmd.equals("longpress")) {
            View v = find(arg);
            if (v != null) {
                longPress(v);
            }
        } else if (cmd.equals("swipe")) {
            View v = find(arg);
            if (v != null) {
                stroke(v, v, 0, false);
            }
        } else if (cmd.equals("drag")) {
            String[] a = arg.split("\\s+>\\s+", 2);
            View v = find(a[0]);
            View to = a.length > 1 ? find(a[1]) : null;
            if (v != null && to != null) {
                stroke(v, to, 700, true);
            }
        } else if (cmd.equals("hold")) {
            int sp = arg.lastIndexOf(' ');
            View v = sp < 0 ? null : find(arg.substring(0, sp));
            if (v != null) {
                hold(v, Double.parseDouble(arg.substring(sp + 1)));
            }
        } else if (cmd.equals("back")) {
            back();
        } else if (cmd.equals("wait")) {
            if (arg.isEmpty()) {
                waitIdle();
            } else {
                run((long) (Double.parseDouble(arg) * 1000));
            }
        } else if (cmd.equals("screen")) {
            screen();
        } else if (cmd.equals("shot")) {
            shot(new File(arg));
        } else if (cmd.equals("camera")) {
            camera(arg);
        } else if (cmd.equals("allow")) {
            allow();
        } else if (cmd.equals("photo") || cmd.equals("gallery")) {
            picture(cmd.equals("photo"), new File(arg));
        } else if (cmd.equals("mic")) {
            Mic.set(Files.readAllBytes(new File(arg).toPath()));
            out.println("mic: " + arg);
        } else if (cmd.equals("fix")) {
            String[] a = arg.split("\\s+");
            Class<?> c = Class.forName("com.amap.api.location.AMapLocationClient");
            c.getMethod("setDeviceLocation", double.class, double.class)
                    .invoke(null, Double.parseDouble(a[0]), Double.parseDouble(a[1]));
            out.println("gps fix " + a[0] + "," + a[1]);
        } else if (cmd.equals("home")) {
            open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), null, -1);
        } else {
            out.println("commands: type tap longpress swipe drag hold back wait screen shot camera allow photo gallery mic fix home quit");
        }
    }

    /** runs the phone for ms of real time */
    private void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            Thread.sleep(5);
        }
    }

    /** until no call is in flight, no task is due within 2 s and nothing started, for 200 ms; timers that keep
     *  ticking (a countdown) end the wait 5 s after the network went quiet */
    private void waitIdle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = -1;
        long netQuietSince = -1;
        while (System.currentTimeMillis() - start < 60000) {
            step();
            long now = System.currentTimeMillis();
            boolean net = OkHttpUtils.pendingCalls() == 0;
            netQuietSince = net ? (netQuietSince < 0 ? now : netQuietSince) : -1;
            Duration next = looper.getNextScheduledTaskTime();
            boolean soon = !next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 2000;
            if (net && looper.isIdle() && !soon) {
                if (quietSince < 0) {
                    quietSince = now;
                } else if (now - quietSince >= 200) {
                    return;
                }
            } else {
                quietSince = -1;
            }
            if (netQuietSince >= 0 && now - netQuietSince > 5000) {
                return;
            }
            Thread.sleep(5);
        }
        out.println("wait: still busy after 60 s (" + OkHttpUtils.pendingCalls() + " calls in flight)");
    }

    // ---- windows and views ----

    /** the windows of the top screen, topmost first: its dialogs and popups, then the activity's own */
    private List<View> windows() {
        List<View> ws = new ArrayList<>();
        Screen t = top();
        if (t == null || t.act == null) {
            return ws;
        }
        View decor = t.act.getWindow().getDecorView();
        List<View> all = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i);
            if (v == decor || v.getVisibility() != View.VISIBLE
                    || v.getContext().getClass().getSimpleName().equals("DecorContext")) {
                continue; // the top activity's own window comes last; other activities' windows are below it
            }
            Activity owner = activityOf(v.getContext());
            if (owner == t.act || owner == null) {
                ws.add(v);
            }
        }
        ws.add(decor);
        return ws;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + Integer.toHexString(v.getId());
        }
    }

    private static void collect(View v, List<View> outViews) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        outViews.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), outViews);
            }
        }
    }

    private View findById(String name) {
        for (View w : windows()) {
            List<View> vs = new ArrayList<>();
            collect(w, vs);
            for (View v : vs) {
                if (name.equals(idName(v))) {
                    return v;
                }
            }
        }
        return null;
    }

    /** by id name, else by text (whole, then part), topmost window first */
    private View find(String key) {
        View v = findById(key);
        if (v != null) {
            return v;
        }
        for (int exact = 1; exact >= 0; exact--) {
            for (View w : windows()) {
                List<View> vs = new ArrayList<>();
                collect(w, vs);
                for (View x : vs) {
                    if (x instanceof TextView) {
                        String t = ((TextView) x).getText().toString().trim();
                        if (exact == 1 ? t.equals(key) : (!t.isEmpty() && t.contains(key))) {
                            return x;
                        }
                    }
                }
            }
        }
        out.println("no view " + key);
        return null;
    }

    private void tap(View v) {
        // A tap calls the click directly instead of sending touch events, so OnTouchListeners
        // never see it; list rows go through performItemClick even when their adapter marks them
        // disabled, where a real list would ignore the touch.
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            ViewParent p = t.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(t);
                av.performItemClick(t, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (t.hasOnClickListeners() || t instanceof CompoundButton) {
                if (!t.isEnabled()) {
                    out.println("(disabled)");
                    return;
                }
                t.performClick();
                return;
            }
        }
        v.performClick();
    }

    private void longPress(View v) {
        // The long-click listener is called at once; no finger is held for the long-press timeout
        // as on a real screen.
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            ViewParent p = t.getParent();
            if (p instanceof AdapterView && ((AdapterView<?>) p).getOnItemLongClickListener() != null) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(t);
                av.getOnItemLongClickListener().onItemLongClick(av, t, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (t.isLongClickable()) {
                t.performLongClick();
                return;
            }
        }
        out.println("(nothing to long-press)");
    }

    /** a finger on the list that holds row v: held for pressMs, then moved to the left (swipe) or onto row to (drag) */
    private void stroke(View v, View to, long pressMs, boolean drag) throws InterruptedException {
        View list = v;
        while (list.getParent() instanceof View && !(list instanceof android.support.v7.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        int[] l = new int[2];
        int[] a = new int[2];
        int[] b = new int[2];
        list.getLocationInWindow(l);
        v.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x = a[0] - l[0] + v.getWidth() * (drag ? 0.5f : 0.9f);
        float y = a[1] - l[1] + v.getHeight() / 2f;
        float x2 = drag ? x : a[0] - l[0] + v.getWidth() * 0.1f;
        float y2 = drag ? b[1] - l[1] + to.getHeight() * (b[1] < a[1] ? 0f : 1f) : y; // past the row's middle
        long down = SystemClock.uptimeMillis();
        // Events go only to the RecyclerView that holds the row, in the list's own coordinates,
        // not through the window and its parents. A swipe on a 720-pixel row runs from x 648 to 72
        // in 10 moves of 57.6 pixels, 20 ms apart.
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        run(pressMs + 20);
        for (int i = 1; i <= 10; i++) {
            e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
            run(20);
        }
        e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
        run(300);
    }

    private void hold(View v, double seconds) throws InterruptedException {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Events go straight to the view, in its own coordinates (its centre), so its parents
        // cannot intercept the gesture as they could on a real screen; no ACTION_MOVE is sent
        // while the finger is down.
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        run((long) (seconds * 1000));
        e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private void back() {
        Screen t = top();
        if (t == null) {
            out.println("(no screen)");
            return;
        }
        if (t.act == null) {
            stack.remove(t);
            out.println("<- " + t.name() + " cancelled");
            String[] asked = t.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] denied = new int[asked == null ? 0 : asked.length];
            java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED); // a permission dialog left by back: the user denied them
            backTo(t, Activity.RESULT_CANCELED, asked == null ? null : new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
            return;
        }
        View w = windows().get(0);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent k = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                    KeyEvent.KEYCODE_BACK, 0);
            if (w == t.act.getWindow().getDecorView()) {
                t.act.dispatchKeyEvent(k);
            } else {
                w.dispatchKeyEvent(k);
            }
        }
    }

    // ---- screen, shot ----

    private void screen() {
        Screen t = top();
        if (t == null) {
            out.println("(no screen)");
        } else if (t.act == null) {
            out.println("== " + t.name());
        } else {
            List<View> ws = windows();
            for (int i = ws.size() - 1; i >= 0; i--) {
                View w = ws.get(i);
                out.println(i == ws.size() - 1 ? "== " + t.act.getClass().getName()
                        : "-- " + (w.getClass().getSimpleName().contains("Popup") ? "popup" : "dialog"));
                List<View> vs = new ArrayList<>();
                collect(w, vs);
                for (View v : vs) {
                    String line = describe(v);
                    if (line != null) {
                        out.println("  " + line);
                    }
                }
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.println("toast: " + toastText(toasts.get(i)));
        }
        toastsSeen = toasts.size();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private String describe(View v) {
        String id = idName(v);
        String cls = v.getClass().getSimpleName();
        StringBuilder sb = new StringBuilder(id.isEmpty() ? "-" : id).append(' ').append(cls);
        boolean tappable = v.hasOnClickListeners() || v.isLongClickable() && !(v instanceof TextView);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            if (text.isEmpty() && !(v instanceof EditText) && !tappable) {
                return null;
            }
            sb.append(" \"").append(text.replace("\n", "\\n")).append('"');
            if (v instanceof EditText && text.isEmpty() && tv.getHint() != null) {
                sb.append(" hint \"").append(tv.getHint()).append('"');
            }
        } else if (v instanceof WebView) {
            sb.append(' ').append(shadowOf((WebView) v).getLastLoadedUrl()); // the address it last loaded
        } else if (!tappable || id.isEmpty()) {
            return null;
        }
        if (v instanceof CompoundButton) {
            sb.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
        }
        if (!v.isEnabled()) {
            sb.append(" [disabled]");
        }
        if (tappable) {
            sb.append(" [tap]");
        }
        return sb.toString();
    }

    private static String toastText(Toast t) {
        try {
            Object st = Shadow.extract(t);
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object text = f.get(st);
            if (text != null) {
                return text.toString();
            }
        } catch (Exception ignored) {
            // a custom view toast
        }
        if (t.getView() != null) {
            List<String> texts = new ArrayList<>();
            List<View> vs = new ArrayList<>();
            collect(t.getView(), vs);
            for (View v : vs) {
                if (v instanceof TextView) {
                    texts.add(((TextView) v).getText().toString());
                }
            }
            return String.join(" ", texts);
        }
        return "";
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) {
            sb.append(' ').append(i.getData());
        }
        if (i.getComponent() != null) {
            sb.append(' ').append(i.getComponent().getClassName());
        }
        return sb.toString();
    }

    private void shot(File file) throws Exception {
        Screen t = top();
        if (t == null || t.act == null) {
            out.println("(nothing to draw)");
            return;
        }
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // The windows are drawn by this code, bottom first, and the system bar icons are not
        // drawn. A window with FLAG_DIM_BEHIND darkens what is below it by dimAmount: 0.6 gives an
        // alpha of 153. Each dialog is placed by its gravity, or centred when it has none.
        List<View> ws = windows();
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = ws.get(i);
            if (v.getWidth() == 0 || v.getHeight() == 0 || v.isLayoutRequested()) {
                v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            Rect place = new Rect(0, 0, w, h);
            if (i < ws.size() - 1) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams wl = (WindowManager.LayoutParams) lp;
                    if ((wl.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        c.drawARGB((int) (255 * wl.dimAmount), 0, 0, 0);
                    }
                    Gravity.apply(wl.gravity == 0 ? Gravity.CENTER : wl.gravity, v.getWidth(), v.getHeight(),
                            new Rect(0, 0, w, h), wl.x, wl.y, place);
                }
            }
            c.save();
            c.translate(place.left, place.top);
            v.draw(c);
            c.restore();
        }
        OutputStream os = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        out.println("shot " + file + " (" + w + "x" + h + ")");
    }

    // ---- the host's devices ----

    private void camera(String text) throws Exception {
        Screen t = top();
        Camera cam = null;
        if (t != null && t.act != null) {
            for (Class<?> k = t.act.getClass(); k != null && cam == null; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (f.getType() == Camera.class) {
                        f.setAccessible(true);
                        cam = (Camera) f.get(t.act);
                    }
                }
            }
        }
        if (cam == null) {
            out.println("(no camera open)");
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        int side = Math.min(w, h) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // The frame is the QR code in black on a white NV21 image, with luma 0xFF and chroma 0x80
        // (no colour), sized 3/4 of the shorter side and centred. A 640x480 preview gets a
        // 360-pixel code at (140, 60). The callback runs once per command, while a real camera
        // keeps delivering frames as long as the preview runs.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, 0, w * h, (byte) 0xFF);
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
        int x0 = (w - side) / 2;
        int y0 = (h - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (m.get(x, y)) {
                    nv21[(y0 + y) * w + x0 + x] = 0;
                }
            }
        }
        shadowOf(cam).invokePreviewCallback(nv21);
        out.println("camera: showed a QR code of \"" + text + "\"");
    }

    /** the system's permission dialog on top: the user allows the permissions the app asked for */
    private void allow() {
        Screen t = top();
        if (t != null && t.act == null && Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(t.intent.getAction())) {
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the user turns the setting on
            stack.remove(t);
            out.println("<- unknown sources allowed");
            backTo(t, Activity.RESULT_OK, null);
            return;
        }
        if (t == null || t.act != null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(t.intent.getAction())) {
            out.println("(no permission dialog open)");
            return;
        }
        // Every requested name is granted at once and reported as 0, PERMISSION_GRANTED; a real
        // phone asks about each permission group in turn, and the user may refuse some.
        String[] names = t.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app).grantPermissions(names);
        stack.remove(t);
        out.println("<- permissions allowed: " + String.join(", ", names));
        backTo(t, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
    }

    /** the outside camera (photo) or gallery on top hands back the picture */
    private void picture(boolean camera, File png) throws Exception {
        Screen t = top();
        String action = t == null || t.act != null ? null : t.intent.getAction();
        boolean isCamera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        boolean isGallery = Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)
                || Intent.ACTION_OPEN_DOCUMENT.equals(action);
        if (camera ? !isCamera : !isGallery) {
            out.println("(no " + (camera ? "camera" : "gallery") + " app open)");
            return;
        }
        byte[] data = Files.readAllBytes(png.toPath());
        Intent result = new Intent();
        if (camera) {
            // When the intent has no EXTRA_OUTPUT, the result carries no picture; a real camera
            // app then puts a small Bitmap in the "data" extra.
            Uri target = t.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (target != null) {
                OutputStream os = "file".equals(target.getScheme()) ? new FileOutputStream(target.getPath())
                        : app.getContentResolver().openOutputStream(target);
                os.write(data);
                os.close();
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File f = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + png.getName());
            FileOutputStream os = new FileOutputStream(f);
            os.write(data);
            os.close();
            result.setData(Uri.fromFile(f));
        }
        stack.remove(t);
        out.println("<- " + t.name() + " returned " + png.getName());
        backTo(t, Activity.RESULT_OK, result);
    }
}
