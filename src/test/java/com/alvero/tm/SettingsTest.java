/*
 * Robolectric tests of the watch's settings screens against the test server. seed registers UID
 * with push token tok1, binds a named watch with UID's relation name, and logs the app in with a
 * nickname. Each test opens a screen, then taps, picks times, types or drags. It leaves by
 * textLeft, or finishes an editor and hands its result back, and then checks the watch's lists and
 * config on the server. Most tests then reopen the screen to see the saved values. tap advances
 * the main looper a second before every click, so no tap is dropped for coming too soon. result
 * hands a finished editor's result back to the screen that started it.
 */
package com.alvero.tm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvero.tm.activity.indexHome.manage.*;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.amap.api.maps.MapView;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import stubserver.HomeRoutes;
import stubserver.StubServer;
import stubserver.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's settings screens against the backend: what a screen saves is what it shows when opened again. */
public class SettingsTest extends JobTest {
    /**
     * MOM is a second account bound to the same watch, used only by the contacts test.
     */
    static final String UID = "13800000001", IMEI = "860000000000001", MOM = "13900000003";

    private Watch seed() {
        // The token tok1 lets the fee and friends tests pull the pushes sent to UID.
        server.addAccount(UID, "abc123").deviceToken = "tok1";
        server.bind(UID, IMEI);
        Watch w = server.addWatch(IMEI);
        w.name = "小明";
        w.gxnames.put(UID, "爸爸");
        AppApplication.get().saveUid(UID);
        AppApplication.get().saveImei(IMEI);
        // The nickname is what the fee log shows as the asker's name.
        UserInfo u = new UserInfo();
        u.setNickName("老王");
        AppApplication.get().saveUserInfo(u);
        return w;
    }

    /** a tap a second after the last one (screens drop taps closer than 800 ms) */
    private void tap(Activity a, String id) {
        // Advancing the looper clock by a second also runs anything posted in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(a, id);
    }

    /**
     * Opens the time picker by tapping the row, sets h:m, and confirms with the positive button.
     */
    private void pick(Activity a, String id, int h, int m) {
        tap(a, id);
        TimePickerDialog d = (TimePickerDialog) dialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
    }

    /** hands the finished screen's result to the screen that started it */
    private void result(Activity parent, Activity child, Intent started) {
        // Checked first, so a screen that did not finish fails here rather than passing a stale
        // result.
        assertTrue(child.isFinishing());
        // The original intent is passed back so the parent matches the result to the request it
        // made.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitIdle();
    }

    private String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private String row(Activity a, int i, String id) {
        RecyclerView rv = (RecyclerView) view(a, "recycleView");
        // Reads a TextView in the row holder at adapter position i.
        return ((TextView) view(rv.findViewHolderForAdapterPosition(i).itemView, id)).getText().toString();
    }

    private int rows(Activity a) {
        // The adapter's item count, which also counts rows not laid out.
        return ((RecyclerView) view(a, "recycleView")).getAdapter().getItemCount();
    }

    private void swipeDelete(Activity a, int i) {
        SwipeMenuRecyclerView rv = (SwipeMenuRecyclerView) view(a, "recycleView");
        // The row's right menu is opened before its delete button is clicked by its label.
        rv.smoothOpenRightMenu(i);
        waitIdle();
        clickText(rv.findViewHolderForAdapterPosition(i).itemView, a.getString(R.string.friends_delete));
    }

    /** until the answer of the input-tips stand-in (its own thread) has shown */
    private void waitTips(Activity a, String toast, int rows) throws InterruptedException {
        // Stops when the row count changes from rows, when the toast differs from the one passed
        // in, or after 8 s. Nothing is asserted; the caller checks the outcome.
        for (long end = System.currentTimeMillis() + 8000; rows(a) == rows && toast.equals(toast())
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void schoolModeCreateReopenDelete() {
        Watch w = seed();
        ClassModelActivity a = startActivity(ClassModelActivity.class);
        // With no school schedule yet, the add button shows.
        assertEquals(View.VISIBLE, view(a, "btn_cofm").getVisibility());
        tap(a, "btn_cofm");
        Intent go = nextStarted();
        ClassModelEditActivity e = startActivity(ClassModelEditActivity.class, go);
        pick(e, "relate_start", 23, 59); // not before the end (23:59)
        assertEquals(e.getString(R.string.str_edit_title2), toast());
        pick(e, "relate_start", 8, 0);
        pick(e, "relate_end", 16, 30);
        // Saving with no day ticked shows modele_toast. Ticking check_1 lets the next save
        // succeed.
        tap(e, "textRight");
        assertEquals(e.getString(R.string.modele_toast), toast());
        ((CheckBox) view(e, "check_1")).setChecked(true);
        tap(e, "textRight");
        result(a, e, go);
        // Leaving the list sends the schedule: the server holds bgTime 08:00.
        tap(a, "textLeft");
        assertEquals("08:00", StubServer.str(w.list("school").get(0), "bgTime"));

        // The reopened list shows the saved period and the switch on. The editor's delete then
        // empties the server list and shows the add button again.
        ClassModelActivity b = startActivity(ClassModelActivity.class);
        assertEquals("08:00-16:30", text(b, "text_time"));
        assertTrue(((CompoundButton) view(b, "switch_button")).isChecked());
        tap(b, "linear_clock");
        go = nextStarted();
        ClassModelEditActivity e2 = startActivity(ClassModelEditActivity.class, go);
        tap(e2, "relate_delete");
        result(b, e2, go);
        assertEquals(View.VISIBLE, view(b, "btn_cofm").getVisibility());
        assertTrue(w.list("school").isEmpty());
    }

    @Test
    public void alarmNeedsADayThenSavedOnLeaving() {
        Watch w = seed();
        ClockShowActivity a = startActivity(ClockShowActivity.class);
        tap(a, "btn_cofm");
        Intent go = nextStarted();
        ClockEditActivity e = startActivity(ClockEditActivity.class, go);
        pick(e, "relate_start", 6, 45);
        tap(e, "textRight");
        assertEquals(e.getString(R.string.modele_toast), toast());
        ((CheckBox) view(e, "check_7")).setChecked(true);
        tap(e, "textRight");
        result(a, e, go);
        tap(a, "textLeft");
        JsonObject c = w.list("school").get(0);
        // The fields are joined with "|": fl 2, start and end both 06:45, a seven-character
        // weekTag with only the seventh set by check_7, and onoff 1.
        assertEquals("2|06:45|06:45|0000001|1", StubServer.str(c, "fl") + "|" + StubServer.str(c, "bgTime") + "|"
                + StubServer.str(c, "edTime") + "|" + StubServer.str(c, "weekTag") + "|" + StubServer.str(c, "onoff"));
        assertEquals("06:45", text(startActivity(ClockShowActivity.class), "text_time"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editorLeftUnsavedSendsNoEmptySchedule() {
        Watch w = seed();
        Class<?>[][] screens = {{ClassModelActivity.class, ClassModelEditActivity.class},
                {ClockShowActivity.class, ClockEditActivity.class}};
        for (Class<?>[] s : screens) {
            Activity a = startActivity((Class<Activity>) s[0]);
            tap(a, "btn_cofm");
            Intent go = nextStarted();
            Activity e = startActivity((Class<Activity>) s[1], go);
            // Each editor is left without saving, and then its list is left too.
            tap(e, "textLeft");
            result(a, e, go);
            tap(a, "textLeft");
        }
        assertNull(toast()); // the backend refuses a schedule without times
        assertTrue(w.list("school").isEmpty());
    }

    @Test
    public void sleepPeriodEqualTimesRefusedOvernightSaved() {
        Watch w = seed();
        SleepingActivity a = startActivity(SleepingActivity.class);
        pick(a, "relate_start", 21, 30);
        pick(a, "relate_end", 21, 30);
        // Equal start and end are refused with sleeptext. A period that runs past midnight, 21:30
        // to 07:00, is accepted.
        assertEquals(a.getString(R.string.sleeptext), toast());
        pick(a, "relate_end", 7, 0);
        view(a, "switch_button").performClick();
        tap(a, "textLeft");
        assertEquals("07:00", StubServer.str(w.list("school").get(0), "edTime"));
        SleepingActivity b = startActivity(SleepingActivity.class);
        assertEquals("21:30|07:00", text(b, "start_time") + "|" + text(b, "end_time"));
        assertTrue(((CompoundButton) view(b, "switch_button")).isChecked());
    }

    @Test
    public void screenOnTimeTickedAndSaved() {
        Watch w = seed();
        LightTimeActivity a = startActivity(LightTimeActivity.class);
        // The screen opens with the 5 tick shown. Picking 15 stores lightTime "15", and on
        // reopening the tick has moved.
        assertEquals(View.VISIBLE, view(a, "img_check_5").getVisibility());
        tap(a, "relate_15");
        tap(a, "textLeft");
        assertEquals(a.getString(R.string.toast_13), toast());
        assertEquals("15", w.cfg.get("lightTime"));
        LightTimeActivity b = startActivity(LightTimeActivity.class);
        assertEquals(View.VISIBLE, view(b, "img_check_15").getVisibility());
        assertEquals(View.GONE, view(b, "img_check_5").getVisibility());
    }

    @Test
    public void callBlockingAndAutoAnswerSwitches() {
        Watch w = seed();
        Class<?>[] screens = {InterceptCallActivity.class, AutoAnswerActivity.class};
        // The config keys match the screens by index: LJLD for the first screen and ZDJT for the
        // second.
        String[] keys = {"LJLD", "ZDJT"};
        for (int i = 0; i < 2; i++) {
            @SuppressWarnings("unchecked") Class<Activity> c = (Class<Activity>) screens[i];
            Activity a = startActivity(c);
            assertTrue(!((CompoundButton) view(a, "switch_button")).isChecked());
            view(a, "switch_button").performClick();
            tap(a, "textLeft");
            // Switching on and leaving stores "1" under the key, and the reopened screen shows the
            // switch on.
            assertEquals("1", w.cfg.get(keys[i]));
            assertTrue(((CompoundButton) view(startActivity(c), "switch_button")).isChecked());
        }
    }

    @Test
    public void feeQueryHistoryOfflineTipThenPushedAnswer() {
        Watch w = seed();
        // With the watch offline, the screen shows its tip and the logged entry, and the fee query
        // is refused with a toast.
        w.online = false;
        HomeRoutes.log(w, "hfQuery", "话费余额：3.00元");
        FlowRateActivity a = startActivity(FlowRateActivity.class);
        assertEquals(View.VISIBLE, view(a, "linear_tip").getVisibility());
        assertEquals("话费余额：3.00元", row(a, 0, "text_msg"));
        tap(a, "text_hf");
        assertEquals("手表不在线，无法查询", toast());
        w.online = true;
        // Back online, the SIM values give a fee of 12.50 and 80 MB of data for the answers.
        server.map("sim").put(IMEI, StubServer.json("fee", "12.50", "data", "80"));
        tap(a, "text_hf");
        // The query is logged at once as row 1 with tate_text3 and the nickname. Exactly one push
        // goes to tok1.
        assertEquals(a.getString(R.string.tate_text3), row(a, 1, "text_msg"));
        assertEquals("老王", row(a, 1, "text_name"));
        List<String> pushes = server.pull("tok1");
        assertEquals(1, pushes.size());
        a.appMsgBroadcast.pushMsg(pushes.get(0)); // as delivered to the screen (the push transport: MsgTest)
        waitIdle();
        // The pushed answer becomes row 2 with the balance.
        assertEquals("话费余额：12.50元", row(a, 2, "text_msg"));
        tap(a, "text_ll");
        // The data query's answer is the first entry in the watch's log:hfQuery list.
        assertEquals("本月已用流量：80MB", StubServer.str(w.list("log:hfQuery").get(0), "content"));
    }

    @Test
    public void friendsSearchRulesRequestAgreeDelete() throws Exception {
        seed();
        server.addAccount("13900000002", "x").deviceToken = "tok2";
        server.bind("13900000002", "860000000000002");
        server.addWatch("860000000000002").name = "小红";
        FriendsActivity f = startActivity(FriendsActivity.class);
        assertEquals(View.VISIBLE, view(f, "text_img").getVisibility());
        tap(f, "btn_cofm");
        FriendAddActivity a = startActivity(FriendAddActivity.class, nextStarted());
        // The arrays match by index. An empty input gives friend_toast1, the 5-digit "12345" gives
        // friend_toast2, and an unknown 15-digit IMEI gives the server's not-found text.
        String[] imeis = {"", "12345", "860000000000009"};
        String[] toasts = {a.getString(R.string.friend_toast1), a.getString(R.string.friend_toast2), "没有找到这块手表"};
        for (int i = 0; i < 3; i++) {
            type(a, "edit_search", imeis[i]);
            tap(a, "textRight");
            assertEquals(toasts[i], toast());
        }
        type(a, "edit_search", "860000000000002");
        tap(a, "textRight");
        assertEquals("小红", text(a, "text_name"));
        tap(a, "text_add");
        clickText(dialog().getWindow().getDecorView(), a.getString(R.string.dialog_Positive));
        // Confirming the add pushes a friendAdd to tok2. After the other watch agrees, tok1 gets a
        // push naming friendsAgree.
        List<String> pushes = server.pull("tok2");
        assertTrue(pushes.get(0).contains("\"type\":\"friendAdd\""));
        server.call("watchApp/friendsAgree", "{\"imei\":\"860000000000002\",\"act\":\"1\",\"himei\":\"" + IMEI + "\"}");
        assertTrue(server.pull("tok1").get(0).contains("friendsAgree"));

        FriendsActivity g = startActivity(FriendsActivity.class);
        assertEquals("小红", row(g, 0, "text_name"));
        // Swiping the friend away empties the list on screen and the other watch's friend list on
        // the server.
        swipeDelete(g, 0);
        assertEquals(0, rows(g));
        assertTrue(server.watches.get("860000000000002").list("friends").isEmpty());
    }

    @Test
    public void contactsListMarksLockedAndEditRules() {
        Watch w = seed();
        server.addAccount(MOM, "x");
        server.bind(MOM, IMEI);
        w.gxnames.put(MOM, "妈妈");
        // A contact added by MOM, so the list marks it as not this user's.
        w.list("contacts").add(StubServer.json("fnid", "77", "gxname", "爷爷", "mobile", "13700000000", "userid", MOM));
        MaillistActivity m = startActivity(MaillistActivity.class);
        // Row 0 is UID's own entry with maillist_text2 and text_mg shown. Row 2 is the added
        // contact with maillist_text3.
        assertEquals("爸爸" + m.getString(R.string.maillist_text2), row(m, 0, "text_name"));
        RecyclerView rv = (RecyclerView) view(m, "recycleView");
        assertEquals(View.VISIBLE, view(rv.findViewHolderForAdapterPosition(0).itemView, "text_mg").getVisibility());
        assertEquals("爷爷" + m.getString(R.string.maillist_text3), row(m, 2, "text_name"));
        view(rv.findViewHolderForAdapterPosition(1).itemView, "relate_item").performClick();
        // Tapping row 1, MOM's entry, only shows maillist_text4.
        assertEquals(m.getString(R.string.maillist_text4), toast());
        swipeDelete(m, 0);
        // Deleting row 0 is refused with maillist_text1. Deleting row 2 removes it, leaving 2 rows
        // and no contacts on the server.
        assertEquals(m.getString(R.string.maillist_text1), toast());
        swipeDelete(m, 2);
        assertEquals(2, rows(m));
        assertTrue(w.list("contacts").isEmpty());

        tap(m, "btn_cofm");
        Intent go = nextStarted();
        MailEditActivity e = startActivity(MailEditActivity.class, go);
        tap(e, "btn_cofm");
        // An empty form gives toast_8, and the 7-digit "1360000" gives mail_toast. The 11-digit
        // number is saved and shows as row 2.
        assertEquals(e.getString(R.string.toast_8), toast());
        type(e, "edit_gxname", "奶奶");
        type(e, "edit_phone", "1360000");
        tap(e, "btn_cofm");
        assertEquals(e.getString(R.string.mail_toast), toast());
        type(e, "edit_phone", "13600000000");
        tap(e, "btn_cofm");
        result(m, e, go);
        assertEquals("奶奶" + m.getString(R.string.maillist_text3), row(m, 2, "text_name"));
    }

    @Test
    public void guardSwitchSearchPlaceRadiusSaved() throws Exception {
        Watch w = seed();
        server.list("places").add(StubServer.json("name", "阳光小学", "district", "西湖区", "lat", 30.25, "lon", 120.13));
        ProtectActivity p = startActivity(ProtectActivity.class);
        assertEquals(p.getString(R.string.str_protect_5), text(p, "text_home_t"));
        tap(p, "text_edit_home");
        // With the switch off, editing home starts no screen.
        assertNull(nextStarted());
        w.users.remove(UID); // unbound meanwhile: the backend refuses the switch
        view(p, "switch_button").performClick();
        waitIdle();
        // The refused switch falls back to off. Once the watch is bound again, it stores JXSW "1".
        assertTrue(!((CompoundButton) view(p, "switch_button")).isChecked());
        w.users.add(UID);
        view(p, "switch_button").performClick();
        waitIdle();
        assertEquals("1", w.cfg.get("JXSW"));
        tap(p, "text_edit_home");
        Intent go = nextStarted();
        ProtectMapActivity m = startActivity(ProtectMapActivity.class, go);
        tap(m, "text_search");
        // An empty search gives toast_14. "火星" matches no place and gives toast_15. "阳光" lists the
        // seeded school.
        assertEquals(m.getString(R.string.toast_14), toast());
        type(m, "edit_search", "火星");
        // Passes the toast shown before typing, so the wait ends when a new toast or a new row
        // appears.
        waitTips(m, toast(), 0);
        assertEquals(m.getString(R.string.toast_15), toast());
        type(m, "edit_search", "阳光");
        waitTips(m, toast(), 0);
        RecyclerView rv = (RecyclerView) view(m, "recycleView");
        view(rv.findViewHolderForAdapterPosition(0).itemView, "relate_item").performClick();
        tap(m, "text_600");
        tap(m, "btn_cofm");
        // Choosing the 600 radius and confirming stores SWBJ "600".
        assertEquals("600", w.cfg.get("SWBJ"));
        result(p, m, go);
        assertEquals(p.getString(R.string.str_protect_4), text(p, "text_home_t"));
        // Back on the guard screen, the home shows str_protect_4 and one map marker.
        assertEquals(1, ((MapView) view(p, "map_home")).getMap().getMapScreenMarkers().size());
        // The regex keeps only famCood's value from the server's answer, which must be the chosen
        // place's lat,lon.
        assertEquals("30.25,120.13", server.call("watchApp/safetyGet", StubServer.json("uid", UID, "imei", IMEI))
                .toString().replaceAll(".*famCood\":\"([^\"]*)\".*", "$1"));
    }

    @Test
    public void sosReorderedByDragSavedOnLeaving() throws Exception {
        Watch w = seed();
        w.list("contacts").add(StubServer.json("fnid", "77", "gxname", "爷爷", "mobile", "13700000000", "userid", UID));
        w.list("contacts").add(StubServer.json("fnid", "78", "gxname", "奶奶", "mobile", "13600000000", "userid", UID));
        SosActivity a = startActivity(SosActivity.class);
        assertEquals("爸爸", row(a, 0, "text_name"));
        RecyclerView rv = (RecyclerView) view(a, "recycleView");
        View r0 = rv.getChildAt(0);
        // The press starts at the middle of row 0: half its width across and half its height down.
        float x = r0.getWidth() / 2f, y = r0.getTop() + r0.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Held past the long-press timeout by 100 ms so the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Twenty steps of 0.11 row heights each, 2.2 in all. The finger moves from 0.5 to 2.7 row
        // heights, inside the third row, so the first row lands last.
        for (int i = 1; i <= 20; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y + i * r0.getHeight() * 2.2f / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitIdle();
        tap(a, "textLeft");
        // Leaving saves the new order, with 爷爷's number first, and the reopened screen lists the
        // three contacts in that order.
        assertEquals("13700000000", StubServer.str(w.list("sos").get(0), "mobile"));
        SosActivity b = startActivity(SosActivity.class);
        assertEquals("爷爷|奶奶|爸爸", row(b, 0, "text_name") + "|" + row(b, 1, "text_name") + "|" + row(b, 2, "text_name"));
    }
}
