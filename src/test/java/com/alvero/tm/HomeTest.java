/*
 * Drives the home tab and the screens it opens, under Robolectric against the stub server held by
 * JobTest. Each test seeds accounts, a watch and their bindings through server, and stores the
 * session in AppApplication. It then starts a screen and checks view texts, icons, toasts and
 * started intents. Seeding must come before the screen starts, since the screen reads the stored
 * session and calls the server while it starts up. The until helper polls a view's text while
 * pending work runs, for results that arrive after a network round trip; later and JobTest.click
 * space taps out in real time so the screens' tap guards do not drop them.
 */
package com.alvero.tm;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.activity.WatchInfoAcctivity;
import com.alvero.tm.activity.indexHome.AboutWatchActivity;
import com.alvero.tm.activity.indexHome.ChatActivity;
import com.alvero.tm.activity.indexHome.DynamicActivity;
import com.alvero.tm.activity.indexHome.HomeFragment;
import com.alvero.tm.activity.indexHome.InvateFmActivity;
import com.alvero.tm.activity.indexHome.InvateShareActivity;
import com.alvero.tm.activity.indexHome.LocationActivity;
import com.alvero.tm.activity.indexHome.ManageActivity;
import com.alvero.tm.activity.indexHome.WatchListActivity;
import com.alvero.tm.bean.MsgFile;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.sqlite.DatabaseAdapter;
import com.amap.api.location.AMapLocationClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import stubserver.HomeRoutes;
import stubserver.StubServer;
import stubserver.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the watch card and map, weather, unread badge, latest activity, call, menu; watch list, invite, about. */
public class HomeTest extends JobTest {
    private static final String UID = "13800000001";
    /**
     * The one watch every test seeds; the watch-list tests bind more beside it.
     */
    private static final String IMEI = "860000000000001";

    /** the user bound to a watch that reports its position, the user as the app holds them after log-in */
    private Watch seed(boolean admin) throws Exception {
        // The second account is created in every case. For a non-admin seed it is bound first, so
        // it comes before UID among the watch's users; the invite test also puts this account at
        // the head of that list to take admin away from UID.
        server.addAccount("13900000009", "x");
        if (!admin) {
            server.bind("13900000009", IMEI);
        }
        server.addAccount(UID, "abc123");
        server.bind(UID, IMEI);
        // Tests call addWatch again with the same IMEI to read or change this same record, for
        // example its locTime and users, so edits made here show up in later server replies.
        Watch w = server.addWatch(IMEI);
        w.name = "小明";
        w.mobile = "13700000007";
        w.gxnames.put(UID, "爸爸");
        // Reports a position, a locate type of 2, a power of 60 and an online flag through the
        // stub's own route; refreshShowsTheWatchOnTheMap expects its label, power icon and online
        // marker to follow from these values.
        server.call("stub/watch", "{\"imei\":\"" + IMEI + "\",\"lat\":\"31.2304\",\"lon\":\"121.4737\",\"locType\":\"2\",\"power\":\"60\",\"online\":\"1\"}");
        // Stores the session as log-in would: the uid, the current imei, and a UserInfo whose only
        // field set is the admin flag (1 or 0).
        AppApplication app = AppApplication.get();
        app.saveUid(UID);
        app.saveImei(IMEI);
        UserInfo u = new UserInfo();
        u.setIsAdmin(admin ? 1 : 0);
        app.saveUserInfo(u);
        return w;
    }

    private MainActivity home() {
        // The screen launches activities while it starts, so those launches are cleared; next()
        // and nextStarted() then see only what the test's own taps open.
        MainActivity m = startActivity(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return m;
    }

    private static String text(Activity a, String id) {
        // Looks the view up by its id name because the tests do not use R.id. Unlike view(), this
        // has no assert, so a missing id or a non-TextView fails with an exception rather than a
        // message.
        int res = a.getResources().getIdentifier(id, "id", a.getPackageName());
        return ((TextView) a.findViewById(res)).getText().toString();
    }

    /** the next started activity's class name ("" for none) */
    private String next() {
        // nextStarted also removes the intent from the queue, so two calls report two different
        // launches.
        Intent i = nextStarted();
        return i == null ? "" : i.getComponent().getClassName();
    }

    private void until(Activity a, String id, String expected) throws InterruptedException {
        // Up to 200 rounds of a 20 ms real sleep plus waitIdle, about 4 s of wall time. The final
        // assert then reports the last text seen if it never matched.
        for (int i = 0; i < 200 && !text(a, id).equals(expected); i++) {
            Thread.sleep(20);
            waitIdle();
        }
        assertEquals(expected, text(a, id));
    }

    /** past the screens' 800 ms double-tap guard (on the real clock) */
    private static void later() throws InterruptedException {
        // This is a real sleep, not a move of the looper clock, because the guard compares
        // wall-clock times.
        Thread.sleep(850);
    }

    @After
    public void noPhoneFix() {
        // NaN for both coordinates clears the phone fix that
        // offlineWatchWithoutFixIsShownAtThePhone sets through a static call, so the fix does not
        // carry into later tests.
        AMapLocationClient.setDeviceLocation(Double.NaN, Double.NaN);
    }

    @Test
    public void refreshShowsTheWatchOnTheMap() throws Exception {
        seed(true);
        MainActivity m = home();
        // The centre title shows the watch name set in seed.
        assertEquals("小明", text(m, "textCenter"));
        assertEquals(View.VISIBLE, view(m, "mark_view").getVisibility());
        assertEquals("WIFI定位", text(m, "text_state"));
        // The power of 60 reported in seed is expected to pick the third power icon.
        assertEquals(R.mipmap.ic_power_3, shadowOf(((ImageView) view(m, "img_state")).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.move_online_02, shadowOf(view(m, "img_mkbg").getBackground()).getCreatedFromResId());
        // The expected time is read back from the server's watch record, so the test does not
        // depend on how that time is produced.
        assertEquals("小明\n" + server.addWatch(IMEI).locTime, text(m, "text_content_m"));
        // The refresh also stores the watch as the app's current watch.
        assertEquals(IMEI, AppApplication.get().getWatch().getImei());
    }

    @Test
    public void offlineWatchWithoutFixIsShownAtThePhone() throws Exception {
        Watch w = seed(true);
        // A latitude and longitude of zero serve here as the watch having no fix. With the watch
        // also offline, the screen is expected to place it at the phone's own position, set on the
        // next line.
        w.lat = 0;
        w.lon = 0;
        w.online = false;
        AMapLocationClient.setDeviceLocation(30.5, 114.3);
        MainActivity m = home();
        // The offline state appears only after the refresh reply, so the test polls for it.
        until(m, "text_state", "离线");
        assertEquals(R.mipmap.move_offline_02, shadowOf(view(m, "img_mkbg").getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, view(m, "img_state").getVisibility());
        // The stored watch position takes the phone's latitude of 30.5, not the watch's zero.
        assertEquals(30.5, AppApplication.get().getWatchPosi().getWatchLat(), 1e-9);
    }

    @Test
    public void noWatchOpensBindScreen() throws Exception {
        // Only an account is set up, with no binding and no saved imei.
        server.addAccount(UID, "abc123");
        AppApplication.get().saveUid(UID);
        startActivity(MainActivity.class);
        Intent bind = null;
        // Several activities may start. The loop scans them in order, skipping intents that have
        // no component, and stops at the first bind screen.
        for (Intent i = nextStarted(); i != null && bind == null; i = nextStarted()) {
            bind = i.getComponent() != null && i.getComponent().getClassName().equals(BindWatchActivity.class.getName()) ? i : null;
        }
        assertNotNull(bind);
        // From this path the bind screen is told it came from ManageActivity; from the menu in
        // navigationAndMenu it is told HomeFragment.
        assertEquals(ManageActivity.class.getName(), bind.getStringExtra("fromType"));
    }

    @Test
    public void weatherOfTheWatchCity() throws Exception {
        seed(true);
        // Two places are registered. The first, at 31.23/121.47, lies next to the watch's
        // 31.2304/121.4737, so the lookup must resolve to it and not to the other place; weather
        // is registered for that place's city only.
        server.call("stub/place", "{\"name\":\"人民广场\",\"province\":\"上海市\",\"city\":\"上海市\",\"lat\":31.23,\"lon\":121.47}");
        server.call("stub/place", "{\"name\":\"江汉路\",\"province\":\"湖北省\",\"city\":\"武汉市\",\"lat\":30.58,\"lon\":114.28}");
        server.call("stub/weather", "{\"city\":\"上海\",\"type\":\"多云\",\"high\":\"28\",\"low\":\"21\"}");
        MainActivity m = home();
        // The expected format is the weather type, two spaces, the high with ℃, a slash, a space,
        // and the low with ℃.
        until(m, "textWeather", "多云  28℃/ 21℃");
    }

    @Test
    public void unreadBadgeCountsUnreadVoicesOfThisWatch() throws Exception {
        seed(true);
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // Four voice records: two unread and one read for this watch, plus one unread for another
        // IMEI. Only the first two count, so the badge reads 2.
        String[][] rows = {{IMEI, "0"}, {IMEI, "0"}, {IMEI, "1"}, {"860000000000002", "0"}};
        for (String[] r : rows) {
            MsgFile f = new MsgFile();
            f.setUid(r[0]);
            f.setIfRead(r[1]);
            f.setIfSent("1");
            // The uid field holds the IMEI, which is how the badge filters by watch; the random
            // suffix gives each row a distinct file name.
            f.setFileName(r[0] + Math.random());
            db.create(f);
        }
        MainActivity m = home();
        assertEquals("2", text(m, "text_num"));
        assertEquals(View.VISIBLE, view(m, "text_num").getVisibility());
    }

    @Test
    public void latestActivityShowsFirstThree() throws Exception {
        Watch w = seed(true);
        // The entries are logged oldest first. The panel shows the newest three, newest on top and
        // joined by newlines, so the first entry logged drops out.
        for (String s : new String[]{"绑定了手表", "设置了上课时间", "设置了闹钟", "添加了联系人"}) {
            HomeRoutes.log(w, HomeRoutes.ACTIVITY, s);
        }
        MainActivity m = home();
        assertEquals("添加了联系人\n设置了闹钟\n设置了上课时间", text(m, "text_info"));
    }

    @Test
    public void expiredLoginClearsImeiAndChecksPhoneAgain() throws Exception {
        seed(true);
        // With UID removed from the watch's users, the server no longer accepts this session for
        // the watch. The screen toasts, empties the saved imei and sends the user back to the
        // phone check.
        server.addWatch(IMEI).users.remove(UID);
        startActivity(MainActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_auto_clear), toast());
        assertEquals("", AppApplication.get().getImie());
        boolean check = false;
        // Drains every started activity; the phone check screen only has to be among them.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            check |= UidCheckActivity.class.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
        assertTrue(check);
    }

    @Test
    public void callTheWatchAsksPermissionAsTheFragment() throws Exception {
        seed(true);
        MainActivity m = home();
        // The tap opens a confirm dialog that shows the watch's number exactly once.
        click(m, "img_call");
        ArrayList<View> title = new ArrayList<>();
        dialog().getWindow().getDecorView().findViewsWithText(title, "13700000007", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        clickText(dialog().getWindow().getDecorView(), "呼叫");
        // The permission request is recorded on the activity, so the activity's
        // onRequestPermissionsResult is called below to deliver the answer.
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, req.requestedPermissions[0]);
        // denied: the fragment's own handler says so
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(m.getString(R.string.homefg_toast1), toast());
        // granted: the fragment asks again, then the call is placed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        m.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitIdle();
        // After the grant, the confirm dialog shows again and must be confirmed once more before
        // the call intent starts.
        clickText(dialog().getWindow().getDecorView(), "呼叫");
        Intent call = nextStarted();
        // ACTION_CALL with a tel: URI dials directly, which is why CALL_PHONE had to be granted.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000007", call.getDataString());
    }

    @Test
    public void callWithoutWatchNumberToasts() throws Exception {
        // With an empty number, the tap stops at a toast, before any dialog or permission request.
        seed(true).mobile = "";
        MainActivity m = home();
        click(m, "img_call");
        assertEquals(m.getString(R.string.homefg_toast2), toast());
    }

    @Test
    public void navigationAndMenu() throws Exception {
        // A non-admin user, so the menu hides its invite label.
        seed(false);
        MainActivity m = home();
        // Each tap goes through click, which waits out the tap guard, and each launch is taken by
        // next(). Every assert therefore sees only the launch from the tap just before it.
        click(m, "linearRight");
        assertEquals(ManageActivity.class.getName(), next());
        click(m, "baidu_map");
        assertEquals(LocationActivity.class.getName(), next());
        click(m, "img_chat");
        assertEquals(ChatActivity.class.getName(), next());
        click(m, "circleImg");
        Intent info = nextStarted();
        assertEquals(WatchInfoAcctivity.class.getName(), info.getComponent().getClassName());
        // The watch info screen is opened with the extra set to "old".
        assertEquals("old", info.getStringExtra("extraWatch"));
        click(m, "relate_more");
        assertEquals(DynamicActivity.class.getName(), next());
        click(m, "linearLeft");
        // The left button opens a popup window. Its binding entry starts the bind screen, marked
        // as coming from HomeFragment.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                m.getString(R.string.str_mian_popup_binding));
        Intent bind = nextStarted();
        assertEquals(BindWatchActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(HomeFragment.class.getName(), bind.getStringExtra("fromType"));
        click(m, "linearLeft");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // When the popup reopens for a non-admin, its invite label is GONE. withText does not
        // check visibility, so the entry found by the invite text still opens the watch list.
        assertEquals(View.GONE, view(pop, "text_invate").getVisibility());
        clickText(pop, m.getString(R.string.str_mian_popup_invite));
        assertEquals(WatchListActivity.class.getName(), next());
    }

    @Test
    public void watchListSwitchesTheCurrentWatch() throws Exception {
        seed(true);
        server.bind(UID, "860000000000002");
        server.addWatch("860000000000002").name = "小红";
        // The account's current imei stays on the first watch, so the list marks that watch as
        // checked.
        server.accounts.get(UID).imei = IMEI;
        WatchListActivity a = startActivity(WatchListActivity.class);
        click(a, "textRight");
        // Confirming before any other watch is picked only toasts and keeps the screen open.
        assertEquals(a.getString(R.string.watlist_text1), toast());
        RecyclerView list = (RecyclerView) view(a, "recycleView");
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("小红", ((TextView) view(second, "text_name")).getText().toString());
        // The second row is the newly bound watch, and it is unchecked.
        assertEquals(View.GONE, view(second, "img_check").getVisibility());
        view(second, "relate_item").performClick();
        // The pick and the confirm must be spaced past the tap guard. The confirm then switches
        // both the app's and the server's current watch, and closes the list.
        later();
        click(a, "textRight");
        assertEquals("860000000000002", AppApplication.get().getImie());
        assertEquals("860000000000002", server.accounts.get(UID).imei);
        assertTrue(a.isFinishing());
    }

    @Test
    public void watchListTapOnTheCurrentWatchAfterScrollingPicksNone() throws Exception {
        seed(true);
        String last = "860000000000020";
        for (int i = 2; i <= 20; i++) {
            // %02d pads the index to two digits: i = 2 gives 02 and i = 20 gives 20. Every imei
            // therefore keeps the length of IMEI, and the last one equals last.
            String imei = String.format("8600000000000%02d", i);
            server.bind(UID, imei);
            server.addWatch(imei).name = "表" + i;
        }
        server.accounts.get(UID).imei = last;
        // The last of twenty watches is current on both the server and the app, so its row starts
        // off screen.
        AppApplication.get().saveImei(last);
        WatchListActivity a = startActivity(WatchListActivity.class);
        RecyclerView list = (RecyclerView) view(a, "recycleView");
        // Scrolls 50 px at a time, letting layout run after each step, until adapter position 19
        // has a bound holder.
        while (list.findViewHolderForAdapterPosition(19) == null) {
            list.scrollBy(0, 50);
            waitIdle();
        }
        View current = list.findViewHolderForAdapterPosition(19).itemView;
        assertEquals(View.VISIBLE, view(current, "img_check").getVisibility());
        // Tapping the row that is already current, after scrolling, counts as no pick. The confirm
        // toasts as it does with nothing picked, and the server keeps the old current imei.
        view(current, "relate_item").performClick();
        later();
        click(a, "textRight");
        assertEquals(a.getString(R.string.watlist_text1), toast());
        assertEquals(last, server.accounts.get(UID).imei);
    }

    @Test
    public void inviteCodeIsSharedAndOnlyForAdmin() throws Exception {
        seed(true);
        InvateFmActivity a = startActivity(InvateFmActivity.class);
        // The confirm makes the server add an invite record to the watch and opens the share
        // screen with that record's code.
        click(a, "btn_cofm");
        Intent share = nextStarted();
        assertEquals(InvateShareActivity.class.getName(), share.getComponent().getClassName());
        String code = share.getStringExtra("extraCode");
        assertEquals(code, StubServer.str(server.addWatch(IMEI).list("invites").get(0), "invite"));
        // The share screen starts from the exact intent the confirm produced, so it receives the
        // same extras.
        InvateShareActivity s = startActivity(InvateShareActivity.class, share);
        assertEquals(code, text(s, "text_code"));
        click(s, "btn_cofm");
        // The launched intent carries the send intent in EXTRA_INTENT, as a chooser does; the text
        // of that send intent holds the code.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Putting the other account first among the watch's users takes admin away from UID. The
        // same screen's next confirm, tapped after the guard, starts nothing and toasts.
        server.addWatch(IMEI).users.add(0, "13900000009");
        later();
        click(a, "btn_cofm");
        assertNull(nextStarted());
        assertEquals("只有管理员才能邀请家人", toast());
    }

    @Test
    public void aboutWatchShowsImeiQrVersionsAndCopies() throws Exception {
        Watch w = seed(true);
        // The firmware edition shown on the screen comes from the watch's cfg map.
        w.cfg.put("edition", "W2_V3.1");
        AboutWatchActivity a = startActivity(AboutWatchActivity.class);
        assertEquals("IMEI：" + IMEI, text(a, "text_imei"));
        assertTrue(text(a, "text_version").startsWith(a.getString(R.string.watch_version)));
        assertEquals("W2_V3.1", text(a, "abo_tv_version"));
        assertFalse(text(a, "wab_tv_model").isEmpty());
        // The IMEI image must be a BitmapDrawable that has a bitmap, which shows a QR bitmap was
        // built.
        assertNotNull(((BitmapDrawable) ((ImageView) view(a, "image_imei")).getDrawable()).getBitmap());
        // A long press copies the bare IMEI, without the label prefix, to the clipboard and shows
        // a toast.
        view(a, "text_imei").performLongClick();
        assertEquals(a.getString(R.string.watch_copy), toast());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMEI, cm.getText().toString());
    }

    @Test
    public void activityLogListsEntriesWithTimes() throws Exception {
        Watch w = seed(true);
        HomeRoutes.log(w, HomeRoutes.ACTIVITY, "绑定了手表");
        // This entry goes under another log type; the list shows only ACTIVITY entries, so one row
        // remains.
        HomeRoutes.log(w, "HF", "话费余额10元");
        DynamicActivity a = startActivity(DynamicActivity.class);
        RecyclerView list = (RecyclerView) view(a, "recycleView");
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("绑定了手表", ((TextView) view(row, "text_content")).getText().toString());
        assertFalse(((TextView) view(row, "text_time")).getText().toString().isEmpty());
    }
}
