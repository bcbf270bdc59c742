/*
 * Robolectric tests of how the app receives messages from the watch and the backend: voices,
 * photos, KOT, bind and friend requests, fee and fence alerts, and pushes, over the long
 * connection or the SocketService fallback. Each test seeds an account and a bound watch on the
 * test server, logs the app in, opens a screen or service, has the server send something, and then
 * polls until the app's database, views, dialogs or notifications show the effect. waitFor is the
 * shared polling loop. It runs the main looper while socket threads work, so callbacks posted from
 * either side make progress. seed must come before main or chat, because the server can only push
 * to the app once it holds the app's device token. Two tests read private fields by reflection to
 * see heartbeat and retry state.
 */
package com.alvero.tm;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.tm.activity.GxnameActivity;
import com.alvero.tm.activity.BindImeiActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.activity.indexHome.ChatActivity;
import com.alvero.tm.activity.indexHome.manage.FriendsActivity;
import com.alvero.tm.appMsg.AppNotificationService;
import com.alvero.tm.appMsg.socketMsg.mina.SocketService;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.config.UrlConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.dialog.ImageDialog;
import com.alvero.tm.newSocket.socketHelp.impl.PulseManager;
import com.alvero.tm.newSocket.socketHelp.sdk.ConnectionInfo;
import com.alvero.tm.newSocket.socketHelp.sdk.OkSocket;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import phone.Mic;
import phone.Receivers;
import phone.Speaker;
import phone.Tasks;
import stubserver.StubServer;
import stubserver.Watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages from the watch and the backend: the long connection, voices, chat, photos, KOT, pushes, offline. */
@Config(shadows = {Mic.class, Tasks.class, Speaker.class, Receivers.class, Receivers.Registry.class})
public class MsgTest extends JobTest {
    // UID owns the watch IMEI. ASKER and OTHER are added only by the tests that need a second or
    // third account. IMEI2 is a second watch for the friend request.
    static final String UID = "13800000001", ASKER = "13800000002", OTHER = "13800000003", IMEI = "860000000000001",
            IMEI2 = "860000000000002";
    // A 6-byte header plus 100 filler bytes, 106 in all. The same bytes serve as what the mic
    // records and as the voice the server sends, so files can be compared byte for byte both ways.
    static final byte[] AMR = amr(100);
    Context app = RuntimeEnvironment.getApplication();

    // Unlike a Supplier, a condition may throw checked exceptions, so it can read files or fields
    // directly.
    interface Cond {
        boolean ok() throws Exception;
    }

    // The deadline is 15 s of wall clock. Each pass idles the main looper so posted callbacks run,
    // then sleeps 10 ms so socket threads get time. The condition is checked once more after the
    // loop, so a timeout fails the test instead of letting it run on.
    void waitFor(Cond c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.ok() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(c.ok());
        waitIdle();
    }

    // Returns 6 + frames bytes: the ASCII header copied to the front, then every later byte set to
    // the same value. For example, amr(100) gives 106 bytes.
    static byte[] amr(int frames) {
        byte[] b = new byte[6 + frames];
        System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
        for (int i = 6; i < b.length; i++) {
            b[i] = 0x7C;
        }
        return b;
    }

    /** the account, its watch, and the app logged in as uid (the token posted as the log-in does) */
    void seed(String uid) throws Exception {
        OkSocket.holder.clearManager(); // a new app process: no connection from an earlier test
        // The password is the one saved as sp_pwd below, so the socket can log in with the saved
        // password.
        server.addAccount(UID, "abc123");
        Watch w = server.addWatch(IMEI);
        w.name = "小明";
        server.bind(UID, IMEI);
        final AppApplication a = AppApplication.get();
        a.saveUid(uid);
        a.SpSave("sp_pwd", "abc123");
        // The IMEI comes from the server's record for uid, not from the IMEI constant, so seeding
        // an account that was never bound saves whatever that record holds.
        a.saveImei(server.accounts.get(uid).imei);
        // The device token arrives asynchronously. Only once it is set can it be copied to the
        // server, which addresses pushes to this app by that token.
        waitFor(() -> a.getDeviceToken() != null && !a.getDeviceToken().isEmpty());
        server.accounts.get(uid).deviceToken = a.getDeviceToken();
    }

    // setup creates, starts and resumes MainActivity. The test then waits until the server counts
    // UID online. The controller is returned so a test can pause, stop and restart the screen.
    ActivityController<MainActivity> main() throws Exception {
        seed(UID);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.online(UID));
        return c;
    }

    ChatActivity chat() throws Exception {
        seed(UID);
        // ChatActivity is opened on its own, without the main screen, so the socket is connected
        // by hand.
        ChatActivity c = startActivity(ChatActivity.class);
        AppApplication.get().connectSocket(); // as the main screen did
        waitFor(() -> server.online(UID));
        return c;
    }

    // Recursive. A TextView gives its text plus a newline, a ViewGroup gives its children's texts
    // joined in order, and any other view gives "". The instanceof check in the loop condition
    // ends the loop at once for views that are not groups.
    String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** the showing dialog with the text, null if none */
    Dialog dialogWith(String text) {
        // Covers every dialog shown during the test but keeps only those still showing. The match
        // is a substring of the joined texts, so a title and a message in two TextViews match as
        // "title\nmessage", as the KOT test relies on.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    // Waits for the dialog, then clicks the view labelled button inside it.
    void answer(String text, String button) throws Exception {
        waitFor(() -> dialogWith(text) != null);
        clickText(dialogWith(text).getWindow().getDecorView(), button);
    }

    // True when every push the server recorded for uid has read equal to "1". With no pushes at
    // all it is also true.
    boolean allRead(String uid) {
        for (JsonObject p : server.accounts.get(uid).list("pushes")) {
            if (!StubServer.str(p, "read").equals("1")) {
                return false;
            }
        }
        return true;
    }

    List<MsgFile> rows() {
        // The rows the app stored for IMEI, read through the app's own DatabaseAdapter with the
        // argument 1.
        return new DatabaseAdapter(app).findAll(IMEI, 1);
    }

    void holdToTalk(ChatActivity c) throws InterruptedException {
        // Permission and mic data are set before the press, so the recording starts with them in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Mic.set(AMR);
        View talk = view(c, "btn_talk");
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1100); // the recorder counts whole seconds of the wall clock
        talk.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** the app's latest start of the service (fails when none) */
    Intent started(Class<?> service) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Keeps the last match, so when the service was started several times the newest
            // intent is returned.
            found = service.getName().equals(i.getComponent().getClassName()) ? i : found;
        }
        assertTrue(found != null);
        return found;
    }

    @Test
    public void socketLogsInWithSavedPasswordAndBeatsAreFed() throws Exception {
        main();
        // The heartbeat manager is fetched through the OkSocket holder by this host and port.
        PulseManager pulse = OkSocket.open(new ConnectionInfo("203.0.113.10", 8000)).getPulseManager();
        // mLoseTimes counts beats sent and not yet answered. The app resets it to 0 each time a
        // reply is fed back.
        Field f = PulseManager.class.getDeclaredField("mLoseTimes");
        f.setAccessible(true);
        AtomicInteger lost = (AtomicInteger) f.get(pulse);
        waitFor(() -> lost.get() == 0);
        // trigger sends a beat at once, so the count reads 1 until the server's reply comes back
        // and the next wait sees 0 again.
        pulse.trigger();
        assertEquals(1, lost.get());
        waitFor(() -> lost.get() == 0);
    }

    @Test
    public void voiceFromWatchInGzippedFrameIsSavedCountedAndAnnounced() throws Exception {
        MainActivity m = main().get();
        // new char[200] is 200 '\0' characters; replace turns them into 200 copies of 明.
        String name = new String(new char[200]).replace("\0", "明"); // a long frame: the server gzips its JSON
        server.watches.get(IMEI).name = name;
        // audioDown returns how many connections got the voice: 1 here, and 2 in the Mina test
        // where a second connection is open.
        assertEquals(1, server.audioDown(IMEI, "2", AMR));
        waitFor(() -> rows().size() == 1);
        MsgFile f = rows().get(0);
        // "0" marks the row unread.
        assertEquals("0", f.getIfRead());
        // The file lives under UrlConfig.PATH with the row's file name and must hold exactly the
        // bytes sent.
        assertArrayEquals(AMR, Files.readAllBytes(new File(UrlConfig.PATH + f.getFileName()).toPath()));
        // The unread counter on the main screen shows 1, and the banner shows the watch name
        // followed by receive_msg.
        assertEquals("1", ((TextView) view(m, "text_num")).getText().toString());
        assertEquals(name + m.getString(R.string.receive_msg), ((TextView) view(m, "textMsg")).getText().toString());
    }

    @Test
    public void chatPlaysVoiceReadAndSendsHeldTalk() throws Exception {
        ChatActivity c = chat();
        server.audioDown(IMEI, "2", AMR);
        waitFor(() -> ((RecyclerView) view(c, "recycleView")).getChildCount() == 1);
        // Clicking the voice bubble marks the row read ("1") and hides its unread dot.
        view(((RecyclerView) view(c, "recycleView")).getChildAt(0), "text_voice").performClick();
        assertEquals("1", rows().get(0).getIfRead());
        waitFor(() -> view(c, "view_unread").getVisibility() == View.GONE);

        holdToTalk(c);
        // The recorded voice becomes the second row. ifUp "1" means the server acknowledged the
        // upload.
        waitFor(() -> rows().size() == 2 && "1".equals(rows().get(1).getIfUp()));
        List<JsonObject> up = server.watches.get(IMEI).list("audioUp");
        // The server records the upload under the row's file name, and the stored file holds the
        // recorded bytes.
        assertEquals(rows().get(1).getFileName(), StubServer.str(up.get(0), "id"));
        assertArrayEquals(AMR, server.files.get(StubServer.str(up.get(0), "file")));
    }

    @Test
    public void failedAckMarksFailedAndStartsMinaWhoseConnectionDeliversToo() throws Exception {
        ChatActivity c = chat();
        server.watches.get(IMEI).users.remove(UID); // unbound meanwhile: the server refuses the voice
        holdToTalk(c);
        // ifUp "2" marks the upload as failed once the server refuses it, and the chat shows
        // chat_send_fail.
        waitFor(() -> rows().size() == 1 && "2".equals(rows().get(0).getIfUp()));
        assertTrue(texts(view(c, "recycleView")).contains(c.getString(R.string.chat_send_fail)));
        // The app started SocketService after the failure. The test runs that service with the
        // same intent.
        Intent i = started(SocketService.class);
        ServiceController<SocketService> mina = Robolectric.buildService(SocketService.class, i).create().startCommand(0, 1);
        waitFor(() -> server.sessions(UID) == 2); // the same phone: no KOT to the first connection
        server.bind(UID, IMEI);
        // With both connections open, one voice reaches both. The rows then number 3: the failed
        // upload plus one copy from each connection.
        assertEquals(2, server.audioDown(IMEI, "1", AMR));
        waitFor(() -> rows().size() == 3);
        // Destroyed so its connection does not stay open after the test.
        mina.destroy();
    }

    @Test
    public void minaSkipsBytesThatAreNoFrameAndReadsTheNextFrame() throws Exception {
        seed(UID);
        ServiceController<SocketService> mina = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
        waitFor(() -> server.online(UID));
        // Plain HTTP text arrives ahead of the next frame. The test passes only if the reader gets
        // past it and still saves the voice that follows.
        server.sendRaw(UID, "HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
        server.audioDown(IMEI, "2", AMR);
        waitFor(() -> new DatabaseAdapter(app).findAllMsg().size() == 1); // no screen open: kept for the next one
        mina.destroy();
    }

    @Test
    public void minaStopsRetryingWhenItsServiceEnds() throws Exception {
        seed(UID);
        // The current proxy port is saved so it can be restored for the rest of the run.
        String port = System.getProperty("socksProxyPort");
        // Port 0 gets a free port, which is closed right away. Nothing then listens there, so any
        // connection through that proxy fails.
        ServerSocket gone = new ServerSocket(0);
        System.setProperty("socksProxyPort", String.valueOf(gone.getLocalPort())); // the server can't be reached
        gone.close();
        ServiceController<SocketService> mina;
        // The proxy port is restored in finally, so only the service's first connect attempts see
        // the dead port.
        try {
            mina = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
        } finally {
            System.setProperty("socksProxyPort", port);
        }
        // The private thread field holds the service's retry thread.
        Field f = SocketService.class.getDeclaredField("thread");
        f.setAccessible(true);
        Thread retry = (Thread) f.get(mina.get());
        Thread.sleep(500);
        mina.destroy();
        // Waits up to 10 s. If the thread still runs after the service is destroyed, the assertion
        // fails.
        retry.join(10000);
        assertFalse(retry.isAlive());
    }

    @Test
    public void photoFromWatchIsSavedAndShown() throws Exception {
        chat();
        // A few bytes used as the photo. Only their byte-for-byte return is checked.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        server.photoDown(IMEI, jpeg);
        // The received photo opens in an ImageDialog, and the saved file at the row's image path
        // holds the same bytes.
        waitFor(() -> dialog() instanceof ImageDialog && dialog().isShowing());
        MsgFile f = rows().get(0);
        assertArrayEquals(jpeg, Files.readAllBytes(new File(f.getImgUrl()).toPath()));
    }

    @Test
    public void loggedInElsewhereClosesSocketClearsImeiAndAsksToLogIn() throws Exception {
        MainActivity m = main().get();
        // The server logs UID in elsewhere, and the app shows the account and the message in one
        // dialog.
        server.kot(UID);
        answer("账号:" + UID + "\n在其他设备登录", m.getString(R.string.appmsg_repeat));
        // After the button is tapped, the saved IMEI is empty, the connection is closed, and the
        // log-in check screen is started.
        assertEquals("", AppApplication.get().getImie());
        assertFalse(OkSocket.open(new ConnectionInfo("203.0.113.10", 8000)).isConnect());
        assertEquals(UidCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bindRequestAgreedWithRelationOrRefusedByAdmin() throws Exception {
        MainActivity m = main().get();
        server.addAccount(ASKER, "x");
        server.addAccount(OTHER, "x");
        // ASKER asks to bind IMEI, which shows UID a dialog naming ASKER.
        server.call("watchApp/watchBind_p", StubServer.json("uid", ASKER, "imei", IMEI));
        answer(ASKER + m.getString(R.string.appmsg_text2), m.getString(R.string.appmsg_agree));
        // Agreeing starts the relation screen with ASKER as tuid.
        Intent i = nextStarted();
        assertEquals(ASKER, i.getStringExtra("tuid"));
        GxnameActivity g = startActivity(GxnameActivity.class, i);
        // The first relation in the list is picked. Its name must become ASKER's gxname on the
        // watch.
        View first = ((RecyclerView) view(g, "recycleView")).getChildAt(0);
        String gx = ((TextView) view(first, "textName")).getText().toString();
        view(first, "relate_view").performClick();
        waitIdle();
        Watch w = server.watches.get(IMEI);
        assertEquals(gx, w.gxnames.get(ASKER));
        assertTrue(g.isFinishing());
        // ASKER's first push carries agree "1" in its extra.
        JsonObject answer = server.accounts.get(ASKER).list("pushes").get(0).getAsJsonObject("body");
        assertEquals("1", StubServer.str(answer.getAsJsonObject("extra"), "agree")); // kept for the asker's phone

        // A second request, from OTHER, is refused. OTHER stays unbound, no bind requests are
        // left, and every push to UID is read.
        server.call("watchApp/watchBind_p", StubServer.json("uid", OTHER, "imei", IMEI));
        answer(OTHER + m.getString(R.string.appmsg_text2), m.getString(R.string.appmsg_refuse));
        assertFalse(w.users.contains(OTHER));
        assertTrue(server.list("bindRequests").isEmpty());
        assertTrue(allRead(UID));
    }

    @Test
    public void agreedBindTakesAskerToMainScreen() throws Exception {
        server.addAccount(ASKER, "x");
        // The app runs as ASKER, who asks to bind the watch UID already owns.
        seed(ASKER);
        BindImeiActivity b = startActivity(BindImeiActivity.class);
        type(b, "edit_phone", IMEI);
        click(b, "btn_cofm");
        // The server keeps the request. Its uwid lets UID answer it as the admin with ztid 1, the
        // relation name and the picture.
        JsonObject q = server.list("bindRequests").get(0);
        server.call("watchApp/bindingGl", StubServer.json("uid", UID, "uwid", StubServer.str(q, "uwid"), "ztid", "1",
                "gxname", "爸爸", "picid", "pic_bb"));
        answer("管理员同意了您绑定小明的申请", b.getString(R.string.dialog_Positive));
        // Confirming the dialog saves the watch's IMEI and opens the main screen.
        assertEquals(IMEI, AppApplication.get().getImie());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void friendRequestAgreedAndFriendListReloads() throws Exception {
        MainActivity m = main().get();
        server.addAccount(OTHER, "x");
        server.bind(OTHER, IMEI2);
        // OTHER's watch asks IMEI to be its friend. Agreeing in the app adds IMEI2 to IMEI's
        // friends.
        server.call("watchApp/friendsAdd", StubServer.json("uid", OTHER, "imei", IMEI2, "para", StubServer.json("himei", IMEI)));
        answer(m.getString(R.string.appmsg_text3), m.getString(R.string.appmsg_agree));
        assertEquals(IMEI2, StubServer.str(server.watches.get(IMEI).list("friends").get(0), "imei"));

        // Both friend lists are cleared so the friends screen opens empty and shows text_img.
        server.watches.get(IMEI).list("friends").clear();
        server.watches.get(IMEI2).list("friends").clear();
        FriendsActivity f = startActivity(FriendsActivity.class);
        assertEquals(View.VISIBLE, view(f, "text_img").getVisibility());
        // UID's watch asks IMEI2 and IMEI2 agrees. The push that follows makes the open list
        // reload, which hides text_img.
        server.call("watchApp/friendsAdd", StubServer.json("uid", UID, "imei", IMEI, "para", StubServer.json("himei", IMEI2)));
        server.call("watchApp/friendsAgree", StubServer.json("imei", IMEI2, "act", "1", "himei", IMEI));
        waitFor(() -> view(f, "text_img").getVisibility() == View.GONE);
        assertTrue(allRead(UID));
    }

    /** a user leaves the watch, the fee answer comes, the watch leaves home: each is pushed to UID */
    void unbindFeeFence() throws Exception {
        server.addAccount(OTHER, "x");
        server.bind(OTHER, IMEI);
        server.call("watchApp/bindDel", StubServer.json("uid", OTHER, "imei", IMEI, "username", "爷爷"));
        server.call("watchApp/billQuery", StubServer.json("uid", UID, "imei", IMEI, "fl", "HF"));
        // JXSW is set to "1", and a fence for the watch is stored under the key IMEI + "/0".
        server.watches.get(IMEI).cfg.put("JXSW", "1");
        server.map("fences").put(IMEI + "/0", StubServer.json("lat", 30.0, "lon", 120.0));
        // The first position is the fence centre. The second is 0.01 degrees of latitude further
        // north, about 1.1 km, which the server reports as leaving home.
        server.call("stub/watch", StubServer.json("imei", IMEI, "lat", 30.0, "lon", 120.0));
        server.call("stub/watch", StubServer.json("imei", IMEI, "lat", 30.01, "lon", 120.0));
    }

    @Test
    public void unbindFeeAndFenceAlertsArePushedShownAndRead() throws Exception {
        MainActivity m = main().get();
        // Renamed before the events, so the dialog texts use 小红.
        server.watches.get(IMEI).name = "小红";
        unbindFeeFence();
        answer("爷爷解除了与小红的绑定", m.getString(R.string.dialog_Positive));
        waitFor(() -> "小红".equals(AppApplication.get().getWatch().getWearName())); // the home refreshed
        waitFor(() -> dialogWith("话费余额：0.00元") != null && dialogWith("小红已离开家") != null);
        assertTrue(allRead(UID));
    }

    @Test
    public void offlineMessagesArePagedThroughOnMainScreenStart() throws Exception {
        // Set up without seed, so the app holds no device token yet and the three events wait on
        // the server until main logs the app in.
        server.addAccount(UID, "abc123");
        server.addWatch(IMEI).name = "小明";
        server.bind(UID, IMEI);
        unbindFeeFence(); // while the app is away (no device)
        main();
        waitFor(() -> dialogWith("爷爷解除了与小明的绑定") != null && dialogWith("话费余额：0.00元") != null
                && dialogWith("小明已离开家") != null);
        assertTrue(allRead(UID));
    }

    @Test
    public void pushWithoutExtrasIsShown() throws Exception {
        main();
        // A push body with only title, text and ticker, sent to the app's device token.
        server.push(AppApplication.get().getDeviceToken(), StubServer.json("body",
                StubServer.json("title", "通知", "text", "今晚停机维护", "ticker", "通知")).toString());
        waitFor(() -> dialogWith("今晚停机维护") != null);
    }

    /** the phone's task list as Android 5+ gives it to an app: only the app's own tasks, none with no screen open */
    @Implements(ActivityManager.class)
    public static class OwnTasks extends Tasks {
        @Implementation
        @Override
        protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
            // Returns an empty list whatever maxNum is.
            return new ArrayList<>();
        }
    }

    @Test
    @Config(shadows = OwnTasks.class)
    public void pushWithNoTaskOfTheAppIsStoredAndNotified() throws Exception {
        seed(UID);
        // With no task of the app running, the fee answer is kept in the message table and the
        // notification service is started.
        server.call("watchApp/billQuery", StubServer.json("uid", UID, "imei", IMEI, "fl", "HF"));
        waitFor(() -> new DatabaseAdapter(app).findAllMsg().size() == 1);
        started(AppNotificationService.class);
    }

    @Test
    public void inBackgroundMessagesAreStoredNotifiedThenReplayedOnResume() throws Exception {
        ActivityController<MainActivity> c = main();
        // The main screen is paused and stopped, so the app is in the background when the messages
        // arrive.
        c.pause().stop();
        DatabaseAdapter db = new DatabaseAdapter(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server.audioDown(IMEI, "2", AMR);
        waitFor(() -> db.findAllMsg().size() == 1);
        // The notification service is run with the intent the app started it with. Its
        // notification text is receive_msg.
        Robolectric.buildService(AppNotificationService.class, started(AppNotificationService.class)).create().startCommand(0, 1);
        assertEquals(c.get().getString(R.string.receive_msg),
                shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        server.call("watchApp/billQuery", StubServer.json("uid", UID, "imei", IMEI, "fl", "HF"));
        waitFor(() -> db.findAllMsg().size() == 2);
        // Start id 2 runs the service again for the fee answer. The first listed notification then
        // shows the balance text.
        Robolectric.buildService(AppNotificationService.class, started(AppNotificationService.class)).create().startCommand(0, 2);
        assertEquals("话费余额：0.00元", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        // The voice is not yet in the chat rows; it waits in the message table.
        assertEquals(0, rows().size());

        // On resume the stored messages are replayed: the voice becomes a chat row, the fee dialog
        // shows, and the message table is emptied.
        c.restart().resume();
        waitFor(() -> rows().size() == 1 && dialogWith("话费余额：0.00元") != null);
        assertEquals(0, db.findAllMsg().size());
    }
}
