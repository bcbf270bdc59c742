/*
 * Robolectric tests drive the watch-management grid, the live location map and the day's track
 * screen against a stub backend. Each test first calls seed, which puts an account and a bound
 * watch on the stub server and saves the matching session in AppApplication. The test then starts
 * a screen, taps views found by their id names, and checks toasts, dialog texts, started intents
 * and the stub's recorded state. Map tests wait for answers from background threads with until,
 * which polls a condition while idling the main looper. Between taps, tick sleeps past the
 * screens' double-tap guard.
 */
package com.alvero.tm;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.indexHome.AboutWatchActivity;
import com.alvero.tm.activity.indexHome.LocationActivity;
import com.alvero.tm.activity.indexHome.ManageActivity;
import com.alvero.tm.activity.indexHome.TraceActivity;
import com.alvero.tm.activity.indexHome.manage.*;
import com.alvero.tm.activity.indexMe.UserInfoActivity;
import com.alvero.tm.appMsg.bleProtect.MusicPlayerService;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.response.RefreshResponse;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Reply;
import stubserver.Route;
import stubserver.StubServer;
import stubserver.Watch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Watch management (unbind, commands to the watch, Bluetooth anti-loss), the live map and the day's track. */
public class ManageTest extends JobTest {
    /**
     * Serves as both the login mobile and the uid; seed(U) also makes it the user's own phone
     * number, which the listen-in toasts quote.
     */
    private static final String U = "13800000001";
    private static final String IMEI = "860000000000001";
    /**
     * Equals the first place registered in openMapSetup, with its province, city, district,
     * township, street and number joined without separators.
     */
    private static final String ADDRESS = "广东省深圳市南山区粤海街道科技南路1号";

    /** the user, logged in, with watch 小明 (the app's session as the backend gave it) */
    private Watch seed(String mobile) throws Exception {
        server.addAccount(U, "abc123").nickname = "爸爸";
        Watch w = server.addWatch(IMEI);
        w.name = "小明";
        server.bind(U, IMEI);
        AppApplication app = AppApplication.get();
        app.saveUid(U);
        app.saveImei(IMEI);
        // The session is filled from the stub's own freshWatchCur_p answer for this uid and imei,
        // so the saved watch info and position are what the backend returns, not hand-built
        // objects.
        RefreshResponse r = new Gson().fromJson(server.call("watchApp/freshWatchCur_p",
                "{\"uid\":\"" + U + "\",\"imei\":\"" + IMEI + "\"}"), RefreshResponse.class);
        app.saveWatch(r.getWatchInfo());
        app.saveWatchPosi(r.getWatchposi());
        // The mobile given here becomes the user's own number; listenInWithoutOwnNumber passes
        // null to reach the "set your number first" branch.
        UserInfo me = new UserInfo();
        me.setNickName("爸爸");
        me.setMobile(mobile);
        app.saveUserInfo(me);
        return w;
    }

    @Test
    public void gridOpensEachScreenAndAbout() throws Exception {
        seed(U);
        ManageActivity a = startActivity(ManageActivity.class);
        assertEquals("小明", text(a, "textCenter"));
        // The grid has 16 cells: positions 0 to 11 open screens, 12 to 14 send commands, and 15 is
        // Bluetooth anti-loss.
        assertEquals(16, ((RecyclerView) view(a, "recycleView")).getAdapter().getItemCount());
        Class<?>[] screens = {MaillistActivity.class, InterceptCallActivity.class, AutoAnswerActivity.class,
                FriendsActivity.class, ProtectActivity.class, ClassModelActivity.class, ClockShowActivity.class,
                FlowRateActivity.class, SosActivity.class, SleepingActivity.class, LightTimeActivity.class,
                TraceActivity.class};
        // Cell i must start screens[i]; nextStarted takes started intents in order, so each click
        // is checked against the intent it produced.
        for (int i = 0; i < screens.length; i++) {
            cell(a, i);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        click(a, "relate_watch");
        assertEquals(AboutWatchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unbindSwitchesToAnotherWatch() throws Exception {
        // Two watches are bound to U, so unbinding 小明 leaves 860000000000002 for the app to switch
        // to.
        Watch w = seed(U);
        server.addWatch("860000000000002").name = "小红";
        server.bind(U, "860000000000002");
        server.bind(U, IMEI);
        ManageActivity a = startActivity(ManageActivity.class);
        click(a, "relate_unbind");
        assertTrue(dialogText().contains("确定解除与“小明”的绑定吗？"));
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("解绑成功", toast());
        // After the unbind succeeds, a second dialog names the new current watch by IMEI, and the
        // title bar and the saved imei follow it.
        assertTrue(dialogText().contains("当前手表已切换为IMEI号860000000000002的手表"));
        assertEquals("小红", text(a, "textCenter"));
        assertEquals("860000000000002", AppApplication.get().getImie());
        assertFalse(w.users.contains(U));
    }

    @Test
    public void unbindLastWatchLeadsToBindScreen() throws Exception {
        seed(U);
        ManageActivity a = startActivity(ManageActivity.class);
        click(a, "relate_unbind");
        clickText(dialog().getWindow().getDecorView(), "确定");
        // With no watch left, the app opens the bind screen and passes its own class name as
        // fromType.
        Intent next = nextStarted();
        assertEquals(BindWatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ManageActivity.class.getName(), next.getStringExtra("fromType"));
        assertTrue(server.watches.get(IMEI).users.isEmpty());
    }

    @Test
    public void unbindLastWatchWhenRefreshFailsClosesWaitAndSays() throws Exception {
        seed(U);
        // route swaps the freshWatchInfo handler for a 503 with an empty body and returns the
        // previous handler, which the finally block puts back even if an assertion fails.
        Route refresh = server.route("watchApp/freshWatchInfo", r -> new Reply(503, "text/plain", new byte[0]));
        try {
            ManageActivity a = startActivity(ManageActivity.class);
            click(a, "relate_unbind");
            clickText(dialog().getWindow().getDecorView(), "确定");
            // The failed refresh must still close the waiting dialog and show toast_0.
            assertFalse(dialog().isShowing());
            assertEquals(a.getString(R.string.toast_0), toast());
        } finally {
            server.route("watchApp/freshWatchInfo", refresh);
        }
    }

    @Test
    public void listenInPhotoAndPowerOffShowBackendMessage() throws Exception {
        // A mobile different from U shows that the call-back number comes from the saved user
        // info, not from the uid.
        Watch w = seed("13900000009");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ManageActivity a = startActivity(ManageActivity.class);
        // Cell 12 is listen-in, 13 is remote photo and 14 is power off; each asks for confirmation
        // first.
        cell(a, 12);
        assertTrue(dialogText().contains("手表将回拨到13900000009，请注意接听"));
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("指令已下发，手表将回拨13900000009", toast());
        cell(a, 13);
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("拍照指令已下发", toast());
        cell(a, 14);
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("关机指令已下发", toast());
        // The stub marks the watch offline after the shutdown command, which is what makes the
        // final listen-in fail.
        assertFalse(w.online);
        // Each confirmed command is recorded in the watch's "opt" list in order, so the shutdown
        // is the third entry.
        assertEquals(3, w.list("opt").size());
        assertEquals("remote_shut", StubServer.str(w.list("opt").get(2), "functionid"));
        cell(a, 12);
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("手表不在线，指令下发失败", toast());
    }

    @Test
    public void listenInWithoutOwnNumber() throws Exception {
        // With no saved phone number, confirming listen-in sends nothing; the dialog's other
        // button leads to the profile screen.
        Watch w = seed(null);
        ManageActivity a = startActivity(ManageActivity.class);
        cell(a, 12);
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("请先设置您的手机号码", toast());
        assertTrue(w.list("opt").isEmpty());
        cell(a, 12);
        clickText(dialog().getWindow().getDecorView(), "修改号码");
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bluetoothAntiLossSoundsAlarmWhenLinkDrops() throws Exception {
        seed(U);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ManageActivity a = startActivity(ManageActivity.class);
        // Cell 15's label is checked through its bound view holder before the confirmation dialog
        // is answered.
        cell(a, 15);
        assertEquals("蓝牙防丢", ((TextView) holder(a, 15).findViewById(R.id.text_item)).getText().toString());
        assertTrue(dialogText().contains("是否启用蓝牙防丢功能？"));
        clickText(dialog().getWindow().getDecorView(), "确定");
        // Confirming opens the system Bluetooth settings and starts services; the loop skips other
        // started services until it reaches MusicPlayerService, and assertNotNull fails if that
        // service never started.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted().getAction());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull(started);
        } while (!started.getComponent().getClassName().equals(MusicPlayerService.class.getName()));

        // The service is created from the exact intent the app started, so it sees the same
        // extras.
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class, started).create().get();
        // ShadowMediaPlayer can only prepare sources it has media info for, so the default alarm
        // tone is registered with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A dropped ACL link is simulated by this broadcast; after waitIdle, the service's private
        // mediaPlayer, read by reflection, must be playing.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        waitIdle();
        Field f = MusicPlayerService.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        assertTrue(((MediaPlayer) f.get(service)).isPlaying());
    }

    @Test
    public void locationShowsWatchAndMeFollowsAndCommandsGps() throws Exception {
        Watch w = openMapSetup();
        // A controller is kept so the screen can later be paused, stopped and restarted.
        ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class).setup();
        LocationActivity a = c.get();
        final AMap map = ((MapView) view(a, "map")).getMap();
        // The wait ends once both markers, for the watch and the phone, are on the map and the
        // geocoder has filled in the address.
        until(() -> map.getMapScreenMarkers().size() == 2 && text(a, "text_address").length() > 0);
        // Opening the map sets the watch's gps config to "1"; stopping the screen sets it to "0"
        // and restarting sets it to "1" again.
        assertEquals("1", w.cfg.get("gps"));
        assertEquals("小明", text(a, "text_name"));
        assertEquals(ADDRESS, text(a, "text_address"));
        assertEquals("GPS定位", text(a, "text_type"));
        assertEquals(22.54, map.getCameraPosition().target.latitude, 1e-6);

        // circleUse switches the panel to the phone: the name becomes 我, the address comes from
        // the second place, the type line is hidden, and the camera moves to 22.58.
        click(a, "circleUse");
        until(() -> text(a, "text_address").length() > 0);
        assertEquals("我", text(a, "text_name"));
        assertEquals("广东省深圳市南山区西丽街道", text(a, "text_address"));
        assertEquals(View.GONE, view(a, "text_type").getVisibility());
        assertEquals(22.58, map.getCameraPosition().target.latitude, 1e-6);
        tick();
        click(a, "img_fence");
        // The expected 22.56 lies midway between the watch (22.54) and the phone (22.58), so the
        // fence button frames both; the tolerance is 1e-3.
        assertEquals(22.56, map.getCameraPosition().target.latitude, 1e-3);
        tick();
        click(a, "change_map");
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());

        // A new report is only seen after a refresh: advancing the main looper 30 seconds lets a
        // timed refresh move the marker titled 小明@ to 22.55, and textRight then refreshes on
        // demand to 22.57.
        w.report(22.55, 113.95, "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        until(() -> marker(map, "小明@").getPosition().latitude == 22.55);
        w.report(22.57, 113.95, "2");
        click(a, "textRight");
        until(() -> marker(map, "小明@").getPosition().latitude == 22.57);

        tick();
        click(a, "to_shb");
        assertEquals(ProtectActivity.class.getName(), nextStarted().getComponent().getClassName());
        tick();
        click(a, "text_trace");
        assertEquals(TraceActivity.class.getName(), nextStarted().getComponent().getClassName());
        tick();
        click(a, "text_listener");
        clickText(dialog().getWindow().getDecorView(), "确定");
        assertEquals("指令已下发，手表将回拨" + U, toast());
        // The phone position changes while the screen is stopped; after the restart, the 我@ marker
        // must follow it to 22.60.
        c.pause().stop();
        waitIdle();
        assertEquals("0", w.cfg.get("gps"));
        AMapLocationClient.setDeviceLocation(22.60, 113.97);
        c.restart().resume();
        until(() -> marker(map, "我@").getPosition().latitude == 22.60);
        assertEquals("1", w.cfg.get("gps"));
    }

    @Test
    public void tapOnWatchMarkerShowsInfoWindowWithAddressOnce() throws Exception {
        openMapSetup();
        LocationActivity a = startActivity(LocationActivity.class);
        final MapView mapView = (MapView) view(a, "map");
        until(() -> marker(mapView.getMap(), "小明@") != null && text(a, "text_address").length() > 0);
        // Clicking the map view opens the watch marker's info window, whose views are found inside
        // the map view itself.
        mapView.performClick();
        assertEquals("小明", ((TextView) view(mapView, "textName")).getText().toString());
        assertEquals("GPS定位", ((TextView) view(mapView, "textType")).getText().toString());
        assertEquals(ADDRESS, ((TextView) view(mapView, "textAddress")).getText().toString());
    }

    @Test
    public void traceShowsTheDayAsLineWithStartAndEnd() throws Exception {
        Watch w = seed(U);
        // Three reports today form the line; an extra track point two days back is written
        // straight into the stub's "track" list with its own timestamp.
        w.report(22.50, 113.90, "1");
        w.report(22.52, 113.92, "1");
        w.report(22.54, 113.94, "1");
        w.list("track").add(StubServer.json("lat", 22.6, "lon", 114.0, "time", LocalDate.now().minusDays(2) + " 09:00:00"));
        TraceActivity a = startActivity(TraceActivity.class);
        AMap map = ((MapView) view(a, "map")).getMap();
        // The first marker is the start (22.50) and the second the end (22.54).
        List<Marker> ends = map.getMapScreenMarkers();
        assertEquals(22.50, ends.get(0).getPosition().latitude, 1e-9);
        assertEquals(22.54, ends.get(1).getPosition().latitude, 1e-9);
        // getPolylines is not public, so it is called by reflection; the one line holds all three
        // points, with 22.52 in the middle.
        Method lines = AMap.class.getDeclaredMethod("getPolylines");
        lines.setAccessible(true);
        List<LatLng> points = ((List<Polyline>) lines.invoke(map)).get(0).getPoints();
        assertEquals(3, points.size());
        assertEquals(22.52, points.get(1).latitude, 1e-9);

        // Yesterday has no points, so stepping back shows the date and a no-track dialog.
        click(a, "text_before");
        assertEquals(LocalDate.now().minusDays(1).toString(), text(a, "text_today"));
        assertTrue(dialogText().contains("这一天没有轨迹记录"));
        tick();
        // Two days back holds the single injected point: there are still two markers, and the
        // camera centres on 22.6.
        click(a, "text_before");
        assertEquals(2, map.getMapScreenMarkers().size());
        assertEquals(22.6, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void traceOutAndBackIsFramedWhole() throws Exception {
        Watch w = seed(U);
        w.report(22.50, 113.90, "1");
        w.report(22.60, 113.90, "1");
        w.report(22.50, 113.90, "1");
        TraceActivity a = startActivity(TraceActivity.class);
        // Start and end are both 22.50, so only framing the whole out-and-back line (22.50 to
        // 22.60) gives the centre 22.55.
        assertEquals(22.55, ((MapView) view(a, "map")).getMap().getCameraPosition().target.latitude, 1e-3);
    }

    @Test
    public void traceStaysWithinTheLastSevenDays() throws Exception {
        seed(U);
        TraceActivity a = startActivity(TraceActivity.class);
        // Stepping forward from today is refused and the date stays today.
        click(a, "text_after");
        assertTrue(dialogText(), dialogText().contains("不能查看今天以后的轨迹"));
        assertEquals(LocalDate.now().toString(), text(a, "text_today"));
        // Six steps back reach today minus 6; the seventh is refused with the seven-day dialog and
        // the date stays there.
        for (int i = 0; i < 7; i++) {
            tick();
            click(a, "text_before");
        }
        assertTrue(dialogText().contains("只能查看最近7天的轨迹"));
        assertEquals(LocalDate.now().minusDays(6).toString(), text(a, "text_today"));
    }

    // ---- helpers ----

    /** the watch at 22.54,113.95 (GPS), the phone at 22.58,113.95; the places the geocoder answers from */
    private Watch openMapSetup() throws Exception {
        Watch w = seed(U);
        w.report(22.54, 113.95, "1");
        // Each stub/place call registers a place the geocoder answers with for its coordinates:
        // 科技园 for the watch and 西丽 for the phone.
        server.call("stub/place", "{\"name\":\"科技园\",\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"南山区\","
                + "\"township\":\"粤海街道\",\"street\":\"科技南路\",\"number\":\"1号\",\"lat\":22.54,\"lon\":113.95}");
        server.call("stub/place", "{\"name\":\"西丽\",\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"南山区\","
                + "\"township\":\"西丽街道\",\"lat\":22.58,\"lon\":113.95}");
        // Sets the position the location client reports for the phone.
        AMapLocationClient.setDeviceLocation(22.58, 113.95);
        return w;
    }

    /**
     * Returns the first on-screen marker whose title starts with the prefix, skipping markers with
     * no title; returns null if none match.
     */
    private static Marker marker(AMap map, String titlePrefix) {
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getTitle() != null && m.getTitle().startsWith(titlePrefix)) {
                return m;
            }
        }
        return null;
    }

    private View holder(ManageActivity a, int pos) {
        RecyclerView rv = (RecyclerView) view(a, "recycleView");
        // The RecyclerView only creates holders for laid-out rows, so it scrolls to the position
        // and idles before the lookup.
        rv.scrollToPosition(pos);
        waitIdle();
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private void cell(ManageActivity a, int pos) {
        // The click goes to linear_item inside the row, then the looper is idled so dialogs and
        // intents exist afterwards.
        holder(a, pos).findViewById(R.id.linear_item).performClick();
        waitIdle();
    }

    private String text(android.app.Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private String dialogText() {
        // Joins the text of every TextView in the dialog, depth first with a newline after each,
        // so button labels are included and contains() can find a message wherever it sits.
        StringBuilder sb = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * A TextView ends the descent, so only ViewGroups are walked further.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** past the screens' 0.8 s double-tap guard (it reads the real clock) */
    private void tick() throws InterruptedException {
        // 810 ms leaves a 10 ms margin over the 0.8 s guard.
        Thread.sleep(810);
    }

    /** waits (the geocoder, the location client and Glide answer on their own threads) */
    private void until(Callable<Boolean> done) throws Exception {
        // The deadline is 15 s of real time; the condition is checked before any wait. Each round
        // sleeps 20 ms so worker threads run, then advances the main looper 100 ms so the
        // callbacks they posted are delivered.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!Boolean.TRUE.equals(done.call())) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
