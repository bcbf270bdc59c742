/*
 * Robolectric tests for the main screen's me tab and the screens it opens: profile, user info,
 * family members, feedback, clear cache, log out, help and about. seed puts an admin and a member
 * of one watch on the stub server and logs the app in as either. meTab starts MainActivity on tab
 * 3 and drains the intents started at launch, so later nextStarted calls see only what a tap
 * opened. open taps a row, checks which screen it started and starts that screen from the same
 * intent; answer plays the system permission dialog. Each test then checks texts, toasts and the
 * stub's stored state.
 */
package com.alvero.tm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.tm.activity.GxnameActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.SplashActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.activity.indexMe.AboutActivity;
import com.alvero.tm.activity.indexMe.AdviceActivity;
import com.alvero.tm.activity.indexMe.FamilyActivity;
import com.alvero.tm.activity.indexMe.HelpActivity;
import com.alvero.tm.activity.indexMe.UserInfoActivity;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.config.UrlConfig;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.control.CrashHandler;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.Account;
import stubserver.StubServer;
import stubserver.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab: profile, my info, members, feedback, clear cache, log out, help and about. */
public class MeTest extends JobTest {
    private static final String UID = "13800000001", UID2 = "13800000002", IMEI = "860000000000001";

    /** the admin (UID, 爸爸, with an avatar) and a member (UID2, 妈妈) of a watch; the app logged in as uid */
    private Watch seed(String uid) {
        // UID appears as the admin (管理员) and UID2 as a plain member in the tests below.
        Account a = server.addAccount(UID, "abc123");
        a.nickname = "小明爸爸";
        // putFile stores the blank.png bytes as me.png; the avatar test later compares the last
        // path segment of icon against this name.
        a.icon = server.putFile("me.png", server.files.get("blank.png"));
        server.addAccount(UID2, "abc123").nickname = "小明妈妈";
        server.bind(UID, IMEI);
        server.bind(UID2, IMEI);
        Watch w = server.addWatch(IMEI);
        w.name = "小明";
        w.gxnames.put(UID, "爸爸");
        w.gxnames.put(UID2, "妈妈");
        AppApplication app = AppApplication.get();
        app.saveUid(uid);
        // The password is saved under sp_pwd alongside the uid and imei.
        app.SpSave("sp_pwd", "abc123");
        app.saveImei(IMEI);
        return w;
    }

    /** the main screen (it loads the user info and the watch) on the me tab */
    private ActivityController<MainActivity> meTab() {
        // setup runs the activity through create, start and resume; waitIdle lets the loads it
        // starts finish before the tab is switched.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitIdle();
        ((BottomNavigationBar) view(c.get(), "navigation")).selectTab(3);
        waitIdle();
        // Draining stops at the first null, so every launch intent is consumed.
        while (nextStarted() != null) {
            // what the main screen opened at start is not this tab's (the permission request stays to answer)
        }
        return c;
    }

    private String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private String text(Activity a, String id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** the me tab's view (the home tab has views with the same ids) */
    private View tab(MainActivity m) {
        // The me tab's fragment carries the tag "3"; looking views up in its view avoids matching
        // same-id views on the home tab.
        return m.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** taps a row of the tab and starts the screen it opened */
    private <T extends Activity> T open(Activity main, String row, Class<T> cls) {
        click(main, row);
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return startActivity(cls, next);
    }

    /** the system's permission dialog for the screen's last request: the user allows or denies; the names asked */
    private String[] answer(Activity a, boolean allow) {
        // Uses the last activity started for a result, which is the permission request, and reads
        // the permission names from its extras.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED; allowing also grants the
        // permissions to the application so later checks agree. Denying fills the array with
        // PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The result is delivered the way the system permission screen returns it, with names and
        // results as extras.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        waitIdle();
        return names;
    }

    private void until(Callable<Boolean> c) throws Exception {
        // The condition is checked first; each round sleeps 20 ms and runs the main looper's due
        // tasks without advancing its clock; the timeout is 15 s of real time.
        for (long end = System.currentTimeMillis() + 15000; !c.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void profileShowsNameRoleAvatarAndRelation() throws Exception {
        seed(UID);
        final View me = tab(meTab().get());
        assertEquals("小明爸爸|管理员|爸爸", text(me, "text_name") + "|" + text(me, "text_mg") + "|" + text(me, "text_gx"));
        // Glide loads on its own thread; once the avatar is loaded, the drawable becomes a
        // GlideBitmapDrawable.
        until(() -> ((ImageView) view(me, "circleImg")).getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void myInfoChangesAvatarRelationNicknameAndTheTabShowsThem() throws Exception {
        seed(UID);
        ActivityController<MainActivity> c = meTab();
        UserInfoActivity info = open(c.get(), "relate_user", UserInfoActivity.class);
        assertEquals("小明爸爸|爸爸|" + UID, text(info, "edit_nickname") + "|" + text(info, "text_relat") + "|"
                + text(info, "edit_phone"));

        // Picking from the album is answered with a file written to the cache dir that holds the
        // blank.png bytes.
        click(info, "circleImg");
        view(dialog().getWindow().getDecorView(), "text_album").performClick();
        ShadowActivity shadow = shadowOf(info);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        File png = new File(info.getCacheDir(), "new.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(server.files.get("blank.png"));
        out.close();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitIdle();

        click(info, "text_relat");
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        // The relation picker is started from the intent the screen asked for; choosing position 2
        // gives 爷爷, and its result is fed back as the screen's activity result.
        GxnameActivity gx = startActivity(GxnameActivity.class, asked.intent);
        ((RecyclerView) view(gx, "recycleView")).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadow.receiveResult(asked.intent, shadowOf(gx).getResultCode(), shadowOf(gx).getResultIntent());
        waitIdle();
        assertEquals("爷爷", text(info, "text_relat"));

        // Saving must finish the screen and store the nickname, relation and picture id pic_yy on
        // the stub.
        type(info, "edit_nickname", "老王");
        click(info, "btn_cofm");
        assertTrue(info.isFinishing());
        Account a = server.accounts.get(UID);
        assertEquals("老王|爷爷|pic_yy", a.nickname + "|" + server.watches.get(IMEI).gxnames.get(UID) + "|"
                + server.watches.get(IMEI).picids.get(UID));
        // The new avatar is stored under another name than me.png, but with the same bytes that
        // were picked.
        String icon = a.icon.substring(a.icon.lastIndexOf('/') + 1);
        assertFalse(icon.equals("me.png"));
        assertTrue(Arrays.equals(server.files.get("blank.png"), server.files.get(icon)));

        // Pausing and resuming the main screen makes the tab show the saved nickname and relation.
        c.pause().resume();
        waitIdle();
        assertEquals("老王|爷爷", text(tab(c.get()), "text_name") + "|" + text(tab(c.get()), "text_gx"));
    }

    @Test
    public void myInfoSavesWithNoWatchBound() {
        Account a = server.addAccount(UID, "abc123");
        a.nickname = "小明爸爸";
        a.gxname = "爸爸";
        AppApplication.get().saveUid(UID);
        // With no watch bound and an empty saved UserInfo, saving still updates the stub account
        // and the saved sp_user_info.
        AppApplication.get().saveUserInfo(new UserInfo());
        UserInfoActivity info = startActivity(UserInfoActivity.class);
        type(info, "edit_nickname", "老王");
        click(info, "btn_cofm");
        assertEquals("老王", server.accounts.get(UID).nickname);
        assertEquals("老王", ((UserInfo) AppApplication.get().SpGetObject("sp_user_info")).getNickName());
    }

    /** the screen's checks, in order: nickname empty, nickname format, phone empty, phone format, relation empty */
    @Test
    public void myInfoChecksEachFieldBeforeSaving() {
        seed(UID);
        UserInfoActivity info = startActivity(UserInfoActivity.class);
        // Each step is field, text and expected toast; 0 means only type and go on. Each valid
        // value clears one check so the next is reached, and the last step blanks the relation to
        // trigger toast_8.
        Object[][] steps = {{"edit_nickname", " ", R.string.userinfo_toast1},
                {"edit_nickname", "老 王", R.string.userinfo_toast2}, {"edit_nickname", "老王", 0},
                {"edit_phone", "", R.string.userinfo_toast3}, {"edit_phone", "1380000", R.string.userinfo_toast4},
                {"edit_phone", "13900000009", 0}, {"text_relat", "", R.string.toast_8}};
        for (Object[] s : steps) {
            type(info, (String) s[0], (String) s[1]);
            if ((Integer) s[2] != 0) {
                click(info, "btn_cofm");
                assertEquals(str((Integer) s[2]), toast());
            }
        }
        // Every attempt failed validation, so the screen stays open and the stub still has the old
        // nickname and mobile.
        assertFalse(info.isFinishing());
        assertEquals("小明爸爸|" + UID, server.accounts.get(UID).nickname + "|" + server.accounts.get(UID).mobile);
    }

    @Test
    public void adminRemovesAnotherMemberButNotHimself() {
        seed(UID);
        FamilyActivity f = open(meTab().get(), "relate_fm", FamilyActivity.class);
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) view(f, "recycleView");
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The second row is UID2; its text_phone view shows the relation 妈妈.
        assertEquals("小明妈妈|妈妈", ((TextView) view(row, "text_name")).getText() + "|"
                + ((TextView) view(row, "text_phone")).getText());

        // Deleting row 0, the admin himself, is refused with a toast and he stays bound.
        list.smoothOpenRightMenu(0);
        clickText(list.findViewHolderForAdapterPosition(0).itemView, str(R.string.friends_delete));
        assertEquals(str(R.string.faimly_delete_text), toast());
        assertTrue(server.watches.get(IMEI).users.contains(UID));

        // Deleting the member removes the row, unbinds UID2 on the stub, clears its imei to "" and
        // pushes it a message containing bindDel.
        list.smoothOpenRightMenu(1);
        clickText(row, str(R.string.friends_delete));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(server.watches.get(IMEI).users.contains(UID2));
        assertEquals("", server.accounts.get(UID2).imei);
        assertTrue(server.accounts.get(UID2).list("pushes").get(0).toString().contains("bindDel"));
    }

    /** a member who is not the admin: "普通成员" on the tab, and the rows have no swipe menu */
    @Test
    public void aMemberWhoIsNotAdminHasNoSwipeMenu() {
        // With UID2 logged in, the tab shows str_notadmin, and opening a row's right menu shows no
        // delete text.
        seed(UID2);
        MainActivity m = meTab().get();
        assertEquals(str(R.string.str_notadmin), text(tab(m), "text_mg"));
        FamilyActivity f = open(m, "relate_fm", FamilyActivity.class);
        SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) view(f, "recycleView");
        assertEquals(2, list.getAdapter().getItemCount());
        list.smoothOpenRightMenu(1);
        waitIdle();
        assertFalse(has(list, str(R.string.friends_delete)));
    }

    private static boolean has(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void feedbackCountsChecksSendsAndClears() {
        seed(UID);
        AdviceActivity a = open(meTab().get(), "relate_advice", AdviceActivity.class);
        // An empty send gives toast_11. The counter shows characters typed out of 200: four
        // characters give 4/200. A successful send gives toast_12, clears the text and resets the
        // counter to 0/200.
        click(a, "btn_cofm");
        assertEquals(str(R.string.toast_11), toast());
        type(a, "text_content", "定位很准");
        assertEquals("4/200", text(a, "text_num"));
        click(a, "btn_cofm");
        assertEquals(str(R.string.toast_12), toast());
        assertEquals("|0/200", text(a, "text_content") + "|" + text(a, "text_num"));
        // The stub stores the feedback with the uid, the imei and the text.
        JsonObject fb = server.list("feedback").get(0);
        assertEquals(UID + "|" + IMEI + "|定位很准", StubServer.str(fb, "uid") + "|" + StubServer.str(fb, "imei") + "|"
                + StubServer.str(fb, "content"));
    }

    @Test
    public void clearCacheAsksStorageThenEmptiesDatabaseAndFolders() throws Exception {
        seed(UID);
        MainActivity m = meTab().get();
        // A voice file in UrlConfig.PATH, a crash log in CrashHandler.PATH and the database
        // xiaoqi.db must all exist before clearing.
        File voice = new File(UrlConfig.PATH, "a.amr");
        File crash = new File(CrashHandler.PATH, "crash.log");
        crash.getParentFile().mkdirs();
        assertTrue(voice.createNewFile() && crash.createNewFile());
        assertTrue(m.getDatabasePath("xiaoqi.db").exists());

        answer(m, false); // the main screen's own request at start (storage among others): denied
        click(m, "relate_clear");
        // Clearing asks for storage itself; its first requested name is READ_EXTERNAL_STORAGE, and
        // it is allowed.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answer(m, true)[0]);
        clickText(dialog().getWindow().getDecorView(), "清除缓存");
        assertEquals("清除成功", toast());
        // The database and both files are deleted, but the UrlConfig.PATH folder itself remains.
        assertFalse(m.getDatabasePath("xiaoqi.db").exists() || voice.exists() || crash.exists());
        assertTrue(new File(UrlConfig.PATH).isDirectory());
    }

    @Test
    public void logOutTellsTheServerClearsTheWatchClosesTheSocket() throws Exception {
        seed(UID);
        // The device token "t1" must be blanked by logging out, and the wait for online ensures
        // the socket is connected before logging out, so going offline afterwards is observable.
        server.accounts.get(UID).deviceToken = "t1";
        MainActivity m = meTab().get();
        until(() -> server.online(UID));
        click(m, "relate_lgout");
        assertTrue(has(dialog().getWindow().getDecorView(), str(R.string.str_logout_msg)));
        clickText(dialog().getWindow().getDecorView(), str(R.string.dialog_Positive));
        assertEquals(UidCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", AppApplication.get().getImie());
        assertEquals("", server.accounts.get(UID).deviceToken);
        until(() -> !server.online(UID));
    }

    @Test
    public void helpAndAboutLoadThePagesTheSplashSaved() {
        // SplashActivity runs before seed; the help and about pages must load the htmlurl of the
        // stub menu whose menuid is meHelp or meAboutUs.
        startActivity(SplashActivity.class);
        seed(UID);
        MainActivity m = meTab().get();
        Object[][] pages = {{"relate_comm", HelpActivity.class, "meHelp"}, {"relate_about", AboutActivity.class, "meAboutUs"}};
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            Activity a = open(m, (String) p[0], (Class<Activity>) p[1]);
            // The last menu with a matching menuid gives the url; if none matches, the expected
            // url stays "".
            String url = "";
            for (JsonObject menu : server.list("menus")) {
                url = StubServer.str(menu, "menuid").equals(p[2]) ? StubServer.str(menu, "htmlurl") : url;
            }
            assertEquals(url, shadowOf((WebView) view(a, "webView")).getLastLoadedUrl());
        }
    }
}
