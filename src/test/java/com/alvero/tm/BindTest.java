/*
 * Drives the watch-binding screens under Robolectric against the inherited stub server, and checks
 * both what each screen shows or starts and what the stub recorded. Helpers start a screen as a
 * given user, space taps apart in real time, read text and search view trees. They also run the
 * start-for-result round trip: the test takes the asker's pending IntentForResult, starts the
 * asked screen by hand with that intent, drives it, then handBack passes its result back. Taps
 * share the lastTap field, and screen resets it so the first tap on a fresh screen waits too.
 * Scanning encodes a QR code into a synthetic NV21 frame and gives it straight to the capture
 * screen's decoder, with no camera.
 */
package com.alvero.tm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvero.tm.activity.BindImeiActivity;
import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.GxDefineActivity;
import com.alvero.tm.activity.GxnameActivity;
import com.alvero.tm.activity.LoginActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.activity.WatchInfoAcctivity;
import com.alvero.tm.activity.indexHome.HomeFragment;
import com.alvero.tm.activity.indexHome.ManageActivity;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.scan.CaptureActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.StubServer;
import stubserver.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a watch: QR scan, typed IMEI, the wearer's info (new and old), the relation, the back keys. */
public class BindTest extends JobTest {
    /**
     * Two accounts: UID binds the free watch first and becomes its admin, and OTHER then asks to
     * join and has to wait for UID.
     */
    private static final String UID = "13800000001";
    private static final String OTHER = "13900000002";
    private static final String IMEI = "860000000000001";

    /**
     * Resolves a resource id through the application, so expected toasts and labels are compared
     * against the app's own strings rather than copied text.
     */
    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * nextStarted can return null (see the typed-IMEI test), so this throws NullPointerException
     * when nothing was started.
     */
    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    private String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text, so a dialog's
     * message can be found without knowing its id; a leaf that is not a TextView yields false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        // The instanceof test sits in the loop condition, so for a leaf view the loop never runs
        // and the casts are never reached.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wall-clock time of the last tap or screen start, shared by every tap within one test.
     */
    private long lastTap;

    /** a tap 0.85 s after the last one at least (the screens drop a tap within 0.8 s of the one before, real time) */
    private void tap(Activity a, String id) {
        // Example: last tap at 1000 ms and now 1300 ms gives wait = 1000 + 850 - 1300 = 550, so
        // the thread sleeps 550 ms; at 2000 ms wait is negative and there is no sleep.
        long wait = lastTap + 850 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that tap and its many callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
        }
        lastTap = System.currentTimeMillis();
        click(a, id);
    }

    /** the screen as the user (uid) reaches it, with one string extra */
    private <T extends Activity> T screen(String uid, Class<T> cls, String key, String value) {
        // The uid is stored before the activity is built, so it is already in place when the
        // screen is created.
        AppApplication.get().saveUid(uid);
        T a = startActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value));
        // Counting from the start time makes the first tap wait 0.85 s from this screen's start,
        // not from a tap made on an earlier screen.
        lastTap = System.currentTimeMillis();
        return a;
    }

    /** the screen started for a result, run by the test, then its result handed back */
    private void handBack(Activity asker, ShadowActivity.IntentForResult asked, Activity done) {
        // The asked screen must already have finished itself; its result code and intent are then
        // delivered to the asker's onActivityResult, and waitIdle lets whatever the asker starts
        // in response complete.
        assertTrue(done.isFinishing());
        shadowOf(asker).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        waitIdle();
    }

    /** scan: the camera screen is shown a QR code of the text (an NV21 preview frame) */
    private void scan(BindWatchActivity bind, String text) throws Exception {
        // Granted before the tap, so that tapping the scan button leads to the capture screen
        // being started for a result, which the next line picks up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(bind, "btn_cofm");
        ShadowActivity.IntentForResult asked = shadowOf(bind).getNextStartedActivityForResult();
        CaptureActivity cam = startActivity(CaptureActivity.class, asked.intent);
        // Frame size 320x240; NV21 holds w*h luma bytes followed by half as many chroma bytes, so
        // 320*240*3/2 = 115200 bytes, of which the first 76800 are luma.
        int w = 320;
        int h = 240;
        // QRCodeWriter scales the code, quiet zone included, to the requested 200x200
        // modules-to-pixels matrix.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] nv21 = new byte[w * h * 3 / 2];
        // All bytes start at 0xFF, so everything outside the code reads as white luminance.
        Arrays.fill(nv21, (byte) 0xFF);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixel (x, y) goes to row y+20, column x+60, which centres the 200x200 code:
                // 60+200+60 = 320 wide, 20+200+20 = 240 high. Example: (0, 0) lands at 20*320+60 =
                // 6460; the largest index, 219*320+259 = 70339, stays inside the luma plane.
                nv21[(y + 20) * w + x + 60] = m.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        // decodeFrame reports whether a code was read; success must also end the capture screen,
        // because handBack asserts it is finishing.
        assertTrue(cam.decodeFrame(nv21, w, h));
        handBack(bind, asked, cam);
    }

    @Test
    public void scanBindsAFreeWatchAsAdminThenAsksTheAdmin() throws Exception {
        server.addAccount(UID, "abc123");
        server.addAccount(OTHER, "abc123");
        server.addWatch(IMEI);
        BindWatchActivity bind = screen(UID, BindWatchActivity.class, "fromType", LoginActivity.class.getName());
        scan(bind, IMEI);
        // Binding a free watch stores its IMEI locally, opens the info screen in "new" mode and
        // makes the scanner the stub's admin.
        assertEquals(str(R.string.bindimei_toast_2), toast());
        assertEquals(IMEI, AppApplication.get().getImie());
        Intent next = nextStarted();
        assertEquals(WatchInfoAcctivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("extraWatch"));
        assertEquals(UID, server.watches.get(IMEI).admin());

        // A second user scanning the same watch gets a waiting dialog instead: the watch's user
        // list is unchanged, and one bind request naming the asker (tuid) and the admin is
        // recorded.
        BindWatchActivity other = screen(OTHER, BindWatchActivity.class, "fromType", LoginActivity.class.getName());
        scan(other, IMEI);
        assertTrue(shows(dialog().getWindow().getDecorView(), str(R.string.dialog_text1)));
        assertEquals(Arrays.asList(UID), server.watches.get(IMEI).users);
        JsonObject asks = server.list("bindRequests").get(0);
        assertEquals(OTHER, StubServer.str(asks, "tuid"));
        assertEquals(UID, StubServer.str(asks, "admin"));
    }

    @Test
    public void typedImeiWaitsForTheAdminThenEntersMain() {
        server.addAccount(UID, "abc123");
        server.addAccount(OTHER, "abc123");
        server.bind(UID, IMEI);
        BindImeiActivity bind = screen(OTHER, BindImeiActivity.class, "none", "");
        // Tapping with the field still empty is rejected with its own toast before anything is
        // sent.
        tap(bind, "btn_cofm");
        assertEquals(str(R.string.bindimei_toast_1), toast());

        type(bind, "edit_phone", IMEI);
        // While the request is pending, each tap shows the waiting dialog, leaves a single request
        // on the stub and starts nothing.
        tap(bind, "btn_cofm");
        assertTrue(shows(dialog().getWindow().getDecorView(), str(R.string.dialog_text1)));
        assertEquals(1, server.list("bindRequests").size());
        assertEquals(null, nextStarted());

        server.bind(OTHER, IMEI); // as the admin's consent (bindingGl) does
        // Once OTHER is bound, the same tap enters the main screen, stores the IMEI and leaves no
        // pending request on the stub.
        tap(bind, "btn_cofm");
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(IMEI, AppApplication.get().getImie());
        assertEquals(0, server.list("bindRequests").size());
    }

    @Test
    public void newWatchInfoWithCameraAvatarDateAndRelation() throws Exception {
        server.addAccount(UID, "abc123");
        // addWatch returns the stub's Watch, so its phone number can be set here and shown
        // prefilled in the "new" info screen.
        server.addWatch(IMEI).mobile = "13012345678";
        server.bind(UID, IMEI);
        AppApplication.get().saveImei(IMEI);
        WatchInfoAcctivity info = screen(UID, WatchInfoAcctivity.class, "extraWatch", "new");
        assertEquals("13012345678", text(info, "edit_phone"));

        tap(info, "circleImg");
        view(dialog().getWindow().getDecorView(), "text_camera").performClick();
        // The test acts as the camera app: it writes the PNG bytes to the file whose URI the
        // screen passed as EXTRA_OUTPUT, then returns RESULT_OK with an empty intent, so the
        // screen has to read the photo from its own output URI.
        ShadowActivity.IntentForResult photo = shadowOf(info).getNextStartedActivityForResult();
        Uri out = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream os = new FileOutputStream(out.getPath());
        os.write(server.files.get("blank.png"));
        os.close();
        shadowOf(info).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());
        waitIdle();

        // relate_girl is the choice that the stub later stores as sex "1".
        tap(info, "relate_girl");
        tap(info, "text_birthday");
        // The DatePicker is the popup content's second child; its month is zero-based, so
        // updateDate(2015, 5, 1) means June and the field shows 2015-06-01.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) ((ViewGroup) pop.getContentView()).getChildAt(1)).updateDate(2015, 5, 1);
        clickText(pop.getContentView(), str(R.string.dialog_Positive));
        assertEquals("2015-06-01", text(info, "text_birthday"));

        tap(info, "text_relat");
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        // Row 1 of the relation list hands back the gx_name_mama label and the pic_mm picture id,
        // which is saved per user under UID.
        GxnameActivity gx = startActivity(GxnameActivity.class, asked.intent);
        ((RecyclerView) view(gx, "recycleView")).findViewHolderForAdapterPosition(1).itemView.performClick();
        handBack(info, asked, gx);
        assertEquals(str(R.string.gx_name_mama), text(info, "text_relat"));

        type(info, "edit_nickname", "小红");
        tap(info, "btn_cofm");
        assertEquals(MainActivity.class.getName(), started());
        Watch w = server.watches.get(IMEI);
        assertEquals("小红", w.name);
        assertEquals("1", w.sex);
        assertEquals("2015-06-01", w.birthday);
        assertEquals("pic_mm", w.picids.get(UID));
        // The file name is the part of the icon value after its last '/' (the whole value if there
        // is none, since -1+1 = 0); comparing the bytes proves the camera file was uploaded
        // unchanged.
        String icon = w.icon.substring(w.icon.lastIndexOf('/') + 1);
        assertTrue(Arrays.equals(server.files.get("blank.png"), server.files.get(icon)));
    }

    @Test
    public void oldWatchInfoLoadsThenSavesAndGoesBack() {
        server.addAccount(UID, "abc123");
        Watch w = server.addWatch(IMEI);
        server.bind(UID, IMEI);
        w.name = "小明";
        w.mobile = "13012345678";
        w.birthday = "2014-03-02";
        w.gxnames.put(UID, "爸爸");
        w.picids.put(UID, "pic_bb");
        AppApplication.get().saveImei(IMEI);
        // In "old" mode the screen fills its fields from the stub's watch; saving a changed phone
        // keeps the birthday and relation and finishes the screen instead of starting main.
        WatchInfoAcctivity info = screen(UID, WatchInfoAcctivity.class, "extraWatch", "old");
        assertEquals("小明", text(info, "edit_nickname"));
        assertEquals("爸爸", text(info, "text_relat"));
        assertEquals("2014-03-02", text(info, "text_birthday"));

        type(info, "edit_phone", "13112345678");
        tap(info, "btn_cofm");
        assertTrue(info.isFinishing());
        assertEquals("13112345678", w.mobile);
        assertEquals("2014-03-02", w.birthday);
        assertEquals("爸爸", w.gxnames.get(UID));
    }

    @Test
    public void customRelationIsCheckedThenReturnedToTheAsker() {
        GxnameActivity gx = startActivity(GxnameActivity.class);
        RecyclerView rows = (RecyclerView) view(gx, "recycleView");
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so row 12
        // (the custom relation row, which opens the define screen) is scrolled to and laid out
        // first.
        rows.scrollToPosition(12);
        waitIdle();
        rows.findViewHolderForAdapterPosition(12).itemView.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(gx).getNextStartedActivityForResult();
        GxDefineActivity def = startActivity(GxDefineActivity.class, asked.intent);
        // A name containing a space is rejected with a toast and the define screen stays open.
        type(def, "edit_gxname", "干 爹");
        tap(def, "btn_cofm");
        assertEquals(str(R.string.str_define_toast1), toast());
        assertFalse(def.isFinishing());

        type(def, "edit_gxname", "干爹");
        tap(def, "btn_cofm");
        // The define screen's result passes through the list screen, which then finishes with code
        // 1001, the pic_qt picture id and the typed name.
        handBack(gx, asked, def);
        assertTrue(gx.isFinishing());
        assertEquals(1001, shadowOf(gx).getResultCode());
        assertEquals("pic_qt", shadowOf(gx).getResultIntent().getStringExtra("picid"));
        assertEquals("干爹", shadowOf(gx).getResultIntent().getStringExtra("picName"));
    }

    @Test
    public void backKeysFollowWhereTheScreenCameFrom() {
        AppApplication.get().saveImei(IMEI);
        // Only the ACTION_DOWN event is dispatched, and that alone triggers the back handling
        // checked below.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Reached from home, back just closes the screen and keeps the stored IMEI.
        BindWatchActivity fromHome = screen(UID, BindWatchActivity.class, "fromType", HomeFragment.class.getName());
        fromHome.dispatchKeyEvent(back);
        assertTrue(fromHome.isFinishing());
        assertEquals(IMEI, AppApplication.get().getImie());

        // Reached from the manage screen, back stays put, clears the stored IMEI and starts the
        // uid check screen; the info screen's left text in "new" mode does the same.
        BindWatchActivity fromManage = screen(UID, BindWatchActivity.class, "fromType", ManageActivity.class.getName());
        fromManage.dispatchKeyEvent(back);
        assertFalse(fromManage.isFinishing());
        assertEquals("", AppApplication.get().getImie());
        assertEquals(UidCheckActivity.class.getName(), started());

        AppApplication.get().saveImei(IMEI);
        WatchInfoAcctivity info = screen(UID, WatchInfoAcctivity.class, "extraWatch", "new");
        tap(info, "textLeft");
        assertEquals("", AppApplication.get().getImie());
        assertEquals(UidCheckActivity.class.getName(), started());
    }

    /** each empty or malformed field of the watch info, a future birthday, an IMEI the backend doesn't know */
    @Test
    public void rulesOnWatchInfoAndUnknownImei() {
        server.addAccount(UID, "abc123");
        server.bind(UID, IMEI);
        AppApplication.get().saveImei(IMEI);
        WatchInfoAcctivity info = screen(UID, WatchInfoAcctivity.class, "extraWatch", "new");
        // Each row holds a field, the text typed into it and the expected string's resource name;
        // rows run in order and typed text persists, so each row sees the fields earlier rows
        // left.
        String[][] steps = {{"edit_nickname", "", "watchinfo_toast2"}, {"edit_nickname", "小 红", "watchinfo_toast3"},
                {"edit_nickname", "小红", "watchinfo_toast4"}, {"edit_phone", "1301234567", "watchinfo_toast5"},
                {"edit_phone", "13012345678", "toast_8"}};
        for (String[] s : steps) {
            type(info, s[0], s[1]);
            tap(info, "btn_cofm");
            // getIdentifier turns the resource name into its id at run time, and the name itself
            // is the assertion message, so a failure names the expected string.
            assertEquals(s[2], str(info.getResources().getIdentifier(s[2], "string", info.getPackageName())), toast());
        }
        tap(info, "text_birthday");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) ((ViewGroup) pop.getContentView()).getChildAt(1)).updateDate(2100, 0, 1);
        clickText(pop.getContentView(), str(R.string.dialog_Positive));
        assertEquals(str(R.string.watchinfo_toast1), toast());
        assertEquals("2010-01-01", text(info, "text_birthday"));
        // The stub's watch name is still empty, so none of the rejected attempts saved anything.
        assertEquals("", server.watches.get(IMEI).name);

        BindImeiActivity bind = screen(UID, BindImeiActivity.class, "none", "");
        type(bind, "edit_phone", "860000000000009");
        tap(bind, "btn_cofm");
        // The backend's own message for an IMEI it doesn't know is shown as the toast, and the
        // stub creates no watch for it.
        assertEquals("手表不存在", toast());
        assertFalse(server.watches.containsKey("860000000000009"));
    }
}
