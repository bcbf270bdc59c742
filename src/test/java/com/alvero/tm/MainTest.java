/*
 * Checks the main screen's start-up work under Robolectric against the stub server. It covers tab
 * switching, the update check with download and install, the advert dialog, the profile cache, the
 * watch SIM's real-name and balance prompts, and the runtime permission request. seed stores a
 * logged-in user with one watch whose number decides which SIM branch runs. main builds a fresh
 * MainActivity and returns its controller, so a test can pause and resume it. texts flattens the
 * visible TextView texts, each followed by "|", so that a whole dialog compares as one string; top
 * gives the root of the latest dialog for texts and clickText.
 */
package com.alvero.tm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.indexCu.CheckNameProcessActivity;
import com.alvero.tm.activity.indexCu.CuFragment;
import com.alvero.tm.activity.indexCu.ReChargeActivity;
import com.alvero.tm.activity.indexHome.HomeFragment;
import com.alvero.tm.activity.indexMe.MeFragment;
import com.alvero.tm.activity.indexNews.NewsListFragment;
import com.alvero.tm.bean.UserInfo;
import com.alvero.tm.control.AppApplication;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Account;
import stubserver.Watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, update, advert, profile cache, SIM status, permissions. */
public class MainTest extends JobTest {
    private static final String UID = "13800000001", IMEI = "860000000000001";
    private final Application app = RuntimeEnvironment.getApplication();

    /** the user, admin of a watch with the given number, logged in */
    private Watch seed(String mobile) {
        // Unlike HomeTest's seed, this one saves no UserInfo; profileIsCached checks that the
        // screen fetches one and stores it.
        Account a = server.addAccount(UID, "abc123");
        a.nickname = "老王";
        server.bind(UID, IMEI);
        Watch w = server.addWatch(IMEI);
        w.mobile = mobile;
        w.gxnames.put(UID, "爸爸");
        AppApplication.get().saveUid(UID);
        AppApplication.get().saveImei(IMEI);
        return w;
    }

    private ActivityController<MainActivity> main() {
        // setup takes the activity through create, start and resume; waitIdle then lets the
        // start-up calls to the server finish.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitIdle();
        return c;
    }

    /** the visible texts below v */
    private static String texts(View v) {
        // A view that is not VISIBLE adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView adds its text and a bar, then a group adds its children depth first. A dialog
        // therefore reads as title, message and then buttons, in tree order.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private View top() {
        return dialog().getWindow().getDecorView();
    }

    @Test
    public void tabsSwitchInOneContainerAndBackMovesToBackground() {
        seed("");
        MainActivity m = main().get();
        BottomNavigationBar bar = (BottomNavigationBar) view(m, "navigation");
        // The four labels must appear in this order, with any text allowed between them.
        assertTrue(texts(bar).matches("(?s).*小奇.*联通.*资讯.*我的.*"));
        Class<?>[] tabs = {HomeFragment.class, CuFragment.class, NewsListFragment.class, MeFragment.class};
        // Tabs are selected from last to first, and every tab is checked after each selection.
        for (int i = tabs.length - 1; i >= 0; i--) {
            bar.selectTab(i);
            waitIdle();
            for (int j = 0; j < tabs.length; j++) {
                // Fragments are tagged by their tab index. Only the selected tag may be visible,
                // of its tab's class, and placed in mContent.
                android.support.v4.app.Fragment f = m.getSupportFragmentManager().findFragmentByTag(String.valueOf(j));
                assertEquals(i == j, f != null && f.isVisible() && tabs[j].isInstance(f) && f.getId() == view(m, "mContent").getId());
            }
        }
        // Back on the main screen moves the task to the background instead of finishing the
        // activity.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(m).isTaskMovedToBack());
        assertFalse(m.isFinishing());
    }

    @Test
    public void newerVersionDownloadsAndInstalls() throws Exception {
        seed("");
        // appVer 2 is newer than the installed version, and must 0 makes the update optional.
        server.call("stub/release", "{\"appVer\":\"2\",\"txt\":\"修复问题\",\"must\":\"0\"}");
        // Mounted storage and the install-sources right let the download and install go ahead
        // without the settings page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        main();
        assertEquals("发现新版本|修复问题|取消|确定|", texts(top()));
        clickText(top(), "确定");
        // The APK is saved under AppXq on external storage and named with the release version; its
        // bytes must match the file the server holds.
        File apk = new File(Environment.getExternalStorageDirectory(), "AppXq/XqApp2.apk");
        assertArrayEquals(server.files.get("XqApp2.apk"), Files.readAllBytes(apk.toPath()));
        // The progress dialog stays up and shows 100.00%.
        assertTrue(texts(top()).startsWith("正在下载新版本|100.00%|"));
        Intent install = nextStarted();
        // The install opens a content URI under the app's FileProvider authority, with the
        // package-archive MIME type.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive content://com.alvero.tm.fileProvider",
                install.getAction() + " " + install.getType() + " " + install.getData().getScheme() + "://"
                        + install.getData().getAuthority());
    }

    @Test
    public void updateRulesEqualShowsNothingForcedHasNoCancel() throws Exception {
        seed("");
        // appVer 1 equals the installed version, so no update dialog is shown.
        server.call("stub/release", "{\"appVer\":\"1\",\"txt\":\"当前版本\"}");
        main();
        assertFalse(dialog().isShowing()); // only the wait dialog was shown
        // A forced release (must 1) offers only the confirm button. Back on that dialog finishes
        // the screen.
        server.call("stub/release", "{\"appVer\":\"3\",\"txt\":\"必须更新\",\"must\":\"1\"}");
        MainActivity m = main().get();
        assertEquals("发现新版本|必须更新|确定|", texts(top()));
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(m.isFinishing());
    }

    /** the install-sources settings page the screen opened for its result (others it opened are dropped), or null */
    private static Intent installSourcesOpened(MainActivity m) {
        ShadowActivity.IntentForResult next;
        // Drains the activities started for a result and returns the first install-sources
        // settings intent with request code 10086.
        while ((next = shadowOf(m).getNextStartedActivityForResult()) != null) {
            if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.intent.getAction()) && next.requestCode == 10086) {
                return next.intent;
            }
        }
        return null;
    }

    /** back from the install-sources settings without the right: the update is declined, settings not reopened */
    @Test
    public void installSourcesNotGrantedDeclinesTheUpdate() throws Exception {
        seed("");
        // The install-sources right is withheld, so confirming leads to the settings page.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        // The loop runs once optional (must 0, appVer 2) and once forced (must 1, appVer 3). Each
        // pass uses a fresh activity and a higher version.
        for (int must = 0; must <= 1; must++) {
            server.call("stub/release", "{\"appVer\":\"" + (2 + must) + "\",\"txt\":\"修复问题\",\"must\":\"" + must + "\"}");
            MainActivity m = main().get();
            // The first confirm answers the update dialog, and the second answers the dialog that
            // follows it, which opens settings.
            clickText(top(), "确定");
            clickText(top(), "确定");
            Intent settings = installSourcesOpened(m);
            assertNotNull(settings);
            // Coming back cancelled while the right is still missing declines the update. A forced
            // update then finishes the screen, while an optional one leaves it open.
            shadowOf(m).receiveResult(settings, Activity.RESULT_CANCELED, null);
            waitIdle();
            assertNull(installSourcesOpened(m));
            assertEquals(must == 1, m.isFinishing());
        }
    }

    @Test
    public void mainAdvertOpensItsLink() throws Exception {
        seed("");
        String link = "http://203.0.113.10:8080/page/meHelp";
        // With a web URL as the link, tapping the advert image opens it with ACTION_VIEW.
        server.call("stub/advert", "{\"imgid\":\"mainAdv\",\"linkurl\":\"" + link + "\"}");
        main();
        view(top(), "img").performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW + " " + link, web.getAction() + " " + web.getData());
        // With a class name as the link, the tap starts that activity instead.
        server.call("stub/advert", "{\"imgid\":\"mainAdv\",\"linkurl\":\"" + ReChargeActivity.class.getName() + "\"}");
        main();
        view(top(), "img").performClick();
        assertEquals(ReChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The close area dismisses the advert dialog.
        view(top(), "linearClose").performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void profileIsCached() {
        seed("");
        main();
        UserInfo u = AppApplication.get().getUserInfo();
        // The nickname, the mobile (which is the uid) and admin flag 1 all come from the server's
        // profile.
        assertEquals("老王 " + UID + " 1", u.getNickName() + " " + u.getMobile() + " " + u.getIsAdmin());
    }

    @Test
    public void simWithoutRealNameLeadsToTheRealNameProcess() {
        // A watch number with no real-name record stops at the real-name prompt; confirming opens
        // the real-name process.
        seed("13012345678");
        main();
        assertEquals("提示|手表号码13012345678尚未实名认证，请先完成实名认证|取消|确定|", texts(top()));
        clickText(top(), "确定");
        assertEquals(CheckNameProcessActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void simStatusBranchesOnEachResume() throws Exception {
        Watch w = seed("13012345678");
        // With a real-name record but no balance, the prompt asks for a recharge instead.
        server.call("stub/realname", "{\"mobile\":\"13012345678\"}");
        ActivityController<MainActivity> c = main();
        assertEquals("提示|手表号码13012345678未充值，请先充值|取消|确定|", texts(top()));
        clickText(top(), "确定");
        assertEquals(ReChargeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once a fee is recorded, the next resume shows no new dialog: the latest dialog is still
        // the same object.
        server.call("stub/sim", "{\"imei\":\"" + IMEI + "\",\"fee\":\"20.00\"}");
        android.app.Dialog before = dialog();
        c.pause().resume();
        waitIdle();
        assertSame(before, dialog());
        // With the saved imei switched to a watch the server lacks, the next resume reports the
        // watch missing and offers only a confirm button.
        AppApplication.get().saveImei("860000000000999");
        c.pause().resume();
        waitIdle();
        assertEquals("提示|手表不存在，请重新绑定|确定|", texts(top()));
    }

    @Test
    public void deniedPermissionsShowNotifyMsg() {
        seed("");
        MainActivity m = main().get();
        ShadowActivity.PermissionsRequest req = shadowOf(m).getLastRequestedPermission();
        // The screen asks for its permissions at start-up with request code 5.
        assertEquals(5, req.requestCode);
        int[] denied = new int[req.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying all of them shows the notify dialog. Its confirm opens this app's details page
        // in system settings.
        m.onRequestPermissionsResult(5, req.requestedPermissions, denied);
        assertEquals("提示|" + m.getString(R.string.notifyMsg) + "|取消|确定|", texts(top()));
        clickText(top(), "确定");
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.alvero.tm",
                settings.getAction() + " " + settings.getData());
        // After a second denial, answering the dialog with cancel finishes the screen.
        m.onRequestPermissionsResult(5, req.requestedPermissions, denied);
        clickText(top(), "取消");
        assertTrue(m.isFinishing());
    }
}
