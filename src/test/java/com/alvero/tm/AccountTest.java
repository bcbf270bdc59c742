/*
 * Robolectric tests that drive the account screens against a stub backend and check where each
 * flow leads: which activity starts next, which toast shows, and what the stub server recorded.
 * Helpers inherited from JobTest start screens, type, click, read toasts and dialogs, and expose
 * the stub through server. Each test seeds the stub and the stored uid first, then runs the
 * screens in order.
 */
package com.alvero.tm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alvero.tm.activity.BindWatchActivity;
import com.alvero.tm.activity.LoginActivity;
import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.activity.NickSetActivity;
import com.alvero.tm.activity.RegisterActivity;
import com.alvero.tm.activity.RsetPwdActivity;
import com.alvero.tm.activity.SplashActivity;
import com.alvero.tm.activity.UidCheckActivity;
import com.alvero.tm.activity.UserRulersActivity;
import com.alvero.tm.activity.indexHome.ManageActivity;
import com.alvero.tm.config.AppConent;
import com.alvero.tm.control.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stubserver.Account;
import stubserver.StubServer;
import xufeng.android.generalframework.okhttp.OkHttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: splash advert, agreement, WeChat button, register, log in, reset password, nickname+avatar. */
public class AccountTest extends JobTest {
    /**
     * Phone number used as the account id in most tests; rulesOnTheAccountScreens also uses a
     * second number that has no account.
     */
    private static final String UID = "13800000001";

    private String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Fails with the message nothing started when no activity was launched; otherwise returns the
     * launched class name for comparison.
     */
    private String started() {
        Intent next = nextStarted();
        assertNotNull("nothing started", next);
        return next.getComponent().getClassName();
    }

    private String text(Activity a, String id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Looks a view up by its id name under root and reads its text; the Activity overload starts
     * from the window's decor view.
     */
    private String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** as the screen where the phone number was checked left it */
    private <T extends Activity> T screenFor(Class<T> cls, String uid) {
        // Stored before the activity is created, so the screen finds the uid already present when
        // it starts.
        AppApplication.get().saveUid(uid);
        return startActivity(cls);
    }

    @Test
    public void splashShowsAdvertCountsDownThenPhoneCheck() throws Exception {
        String link = StubServer.HOST + "page/meHelp";
        // Stub answer for the advert request: an image id and a link to one of the stub's own
        // pages.
        server.call("stub/advert", StubServer.json("imgid", "splashAdv", "linkurl", link));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idles the main looper until no HTTP call is pending, so the advert reply has been
        // delivered before time is advanced.
        while (OkHttpUtils.pendingCalls() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the looper clock 3.1 s ahead; by then the advert dialog is showing with its skip
        // label reading 4 跳过.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(link, AppConent.getCommHelp());
        Dialog ad = dialog();
        assertTrue(ad.isShowing());
        assertEquals("4 跳过", text(ad.getWindow().getDecorView(), "textNext"));

        // Tapping the image opens the link through a browser intent but leaves the dialog up; only
        // the skip label closes it and moves on.
        view(ad.getWindow().getDecorView(), "imagBg").performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        assertTrue(ad.isShowing());

        view(ad.getWindow().getDecorView(), "textNext").performClick();
        waitIdle();
        assertFalse(ad.isShowing());
        assertEquals(UidCheckActivity.class.getName(), started());
    }

    @Test
    public void agreementShowsTheBackendsText() throws Exception {
        UidCheckActivity check = startActivity(UidCheckActivity.class);
        click(check, "textRulers");
        assertEquals(UserRulersActivity.class.getName(), started());
        UserRulersActivity rulers = startActivity(UserRulersActivity.class);
        // The agreement screen must show exactly the stub's userRulers text.
        assertEquals(StubServer.str(server.map("txt").get("userRulers"), "txt"), text(rulers, "textContent"));
    }

    @Test
    public void weChatButtonWithoutWeChat() throws Exception {
        UidCheckActivity check = startActivity(UidCheckActivity.class);
        click(check, "loginpsw_iv_wecha");
        // In this environment the WeChat button only shows uidcheck_toast2 and launches nothing.
        assertEquals(str(R.string.uidcheck_toast2), toast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void registerWithSmsCodeThenNickname() throws Exception {
        RegisterActivity reg = screenFor(RegisterActivity.class, UID);
        click(reg, "btn_getCode");
        // Requesting a code makes the stub record it in smsCodes, and the button text turns into a
        // countdown ending in the seconds string.
        String code = server.smsCodes.get(UID);
        assertNotNull(code);
        assertTrue(text(reg, "btn_getCode").endsWith(str(R.string.second)));

        type(reg, "edit_Code", code);
        type(reg, "edit_pwd", "abc123");
        click(reg, "btn_regist");
        assertEquals(NickSetActivity.class.getName(), started());
        // Registration reaches the stub, which now holds the account with the typed password, and
        // the register screen finishes.
        assertEquals("abc123", server.accounts.get(UID).pwd);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void logInToTheWatchThenPhoneCheckGoesStraightToMain() throws Exception {
        server.addAccount(UID, "abc123");
        server.bind(UID, "860000000000001");
        server.bind(UID, "860000000000002");
        // Waits up to 10 s of wall time, idling the looper, for a device token to arrive, because
        // a later assertion compares it with the token the stub recorded at login.
        long end = System.currentTimeMillis() + 10000;
        while (TextUtils.isEmpty(AppApplication.get().getDeviceToken()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        LoginActivity login = screenFor(LoginActivity.class, UID);
        type(login, "edit_pwd", "abc123");
        click(login, "btn_cofm");
        assertEquals(MainActivity.class.getName(), started());
        // With two watches bound, the stored IMEI is the second one, the last bound.
        assertEquals("860000000000002", AppApplication.get().getImie());
        assertEquals(AppApplication.get().getDeviceToken(), server.accounts.get(UID).deviceToken);

        // Once logged in, the phone-check screen goes straight to MainActivity.
        startActivity(UidCheckActivity.class);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void logInWithoutWatchOpensBind() throws Exception {
        server.addAccount(UID, "abc123");
        LoginActivity login = screenFor(LoginActivity.class, UID);
        type(login, "edit_pwd", "abc123");
        click(login, "btn_cofm");
        Intent next = nextStarted();
        assertEquals(BindWatchActivity.class.getName(), next.getComponent().getClassName());
        // With no watch bound, login opens BindWatchActivity and names LoginActivity as the screen
        // it came from.
        assertEquals(LoginActivity.class.getName(), next.getStringExtra("fromType"));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        server.addAccount(UID, "old123");
        LoginActivity login = screenFor(LoginActivity.class, UID);
        click(login, "text_forget");
        assertEquals(RsetPwdActivity.class.getName(), started());

        RsetPwdActivity reset = startActivity(RsetPwdActivity.class);
        click(reset, "btn_getCode");
        type(reset, "edit_Code", server.smsCodes.get(UID));
        type(reset, "edit_pwd", "new456");
        click(reset, "btn_regist");
        assertEquals(str(R.string.reset_toast2), toast());
        assertTrue(reset.isFinishing());

        // The old password is now refused with the stub's own message and nothing starts; the new
        // one logs in and reaches BindWatchActivity because no watch is bound.
        type(login, "edit_pwd", "old123");
        click(login, "btn_cofm");
        assertEquals("密码错误", toast());
        assertEquals(null, nextStarted());
        type(login, "edit_pwd", "new456");
        click(login, "btn_cofm");
        assertEquals(BindWatchActivity.class.getName(), started());
    }

    @Test
    public void nicknameAndAlbumAvatar() throws Exception {
        server.addAccount(UID, "abc123");
        // Granted up front, so the flow below runs without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NickSetActivity nick = screenFor(NickSetActivity.class, UID);
        click(nick, "circleImg");
        view(dialog().getWindow().getDecorView(), "text_album").performClick();
        ShadowActivity shadow = shadowOf(nick);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The stub's blank.png is written to the cache and returned as the result of the pick
        // intent.
        File png = new File(nick.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(server.files.get("blank.png"));
        out.close();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitIdle();

        type(nick, "edit_nickname", "小明妈妈");
        click(nick, "btn_cofm");
        Intent next = nextStarted();
        assertEquals(BindWatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ManageActivity.class.getName(), next.getStringExtra("fromType"));
        Account a = server.accounts.get(UID);
        assertEquals("小明妈妈", a.nickname);
        // The uploaded icon's file name is the part after the last slash, and the stub must hold
        // the same bytes under that name.
        String icon = a.icon.substring(a.icon.lastIndexOf('/') + 1);
        assertTrue(Arrays.equals(server.files.get("blank.png"), server.files.get(icon)));
    }

    /** the screens' own checks (MatchUtis, lengths) and the backend's answers to wrong input */
    @Test
    public void rulesOnTheAccountScreens() throws Exception {
        UidCheckActivity check = startActivity(UidCheckActivity.class);
        // A number starting with 12 fails the phone-number check with uidcheck_toast1.
        type(check, "loginpsw_ed_psw", "12800000001");
        click(check, "loginpsw_but_login");
        assertEquals(str(R.string.uidcheck_toast1), toast());

        server.addAccount(UID, "abc123");
        LoginActivity login = screenFor(LoginActivity.class, UID);
        // An empty password gives toast_15, and one containing a space gives toast_16.
        click(login, "btn_cofm");
        assertEquals(str(R.string.toast_15), toast());
        type(login, "edit_pwd", "ab 123");
        click(login, "btn_cofm");
        assertEquals(str(R.string.toast_16), toast());

        String other = "13900000002";
        RegisterActivity reg = screenFor(RegisterActivity.class, other);
        type(reg, "edit_pwd", "abc123");
        click(reg, "btn_regist");
        // Without a code Register shows toast_3; with a 5-character password it shows
        // register_toast.
        assertEquals(str(R.string.toast_3), toast());
        type(reg, "edit_Code", "000000");
        type(reg, "edit_pwd", "abc12");
        click(reg, "btn_regist");
        assertEquals(str(R.string.register_toast), toast());
        // A code is planted for the other number, so the typed 000000 no longer matches and the
        // backend refuses it with its own message.
        server.smsCodes.put(other, "123456");
        type(reg, "edit_pwd", "abc123");
        click(reg, "btn_regist");
        assertEquals("验证码错误", toast());
        // Register checks only the length; a password Login would refuse is refused by the backend too
        type(reg, "edit_Code", "123456");
        type(reg, "edit_pwd", "abc 123");
        click(reg, "btn_regist");
        assertEquals("密码为6-16位字母、数字或符号", toast());
        // After every refusal no account exists for the other number and no screen was started.
        assertFalse(server.accounts.containsKey(other));
        assertEquals(null, nextStarted());
    }
}
