/*
 * Drives the app's opening screens and checks each screen they start: the splash must open the
 * phone check, which must open log-in for a number the server holds an account for and
 * registration for one it lacks. The helpers used here (startActivity, type, click, nextStarted
 * and the server field) are inherited from JobTest.
 */
package com.alvero.tm;

import android.content.Intent;

import com.alvero.tm.activity.LoginActivity;
import com.alvero.tm.activity.RegisterActivity;
import com.alvero.tm.activity.SplashActivity;
import com.alvero.tm.activity.UidCheckActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The start: splash, then the phone check, which leads to log-in or register by the backend's answer. */
public class StartTest extends JobTest {

    @Test
    public void splashThenPhoneCheckByBackend() {
        // Only this number gets an account, so the second check below, with 13900000002, finds
        // none and must lead to registration.
        server.addAccount("13800000001", "abc123");

        startActivity(SplashActivity.class);
        Intent next = nextStarted();
        assertEquals(UidCheckActivity.class.getName(), next.getComponent().getClassName());

        UidCheckActivity check = startActivity(UidCheckActivity.class, next);
        type(check, "loginpsw_ed_psw", "13800000001");
        click(check, "loginpsw_but_login");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // This second check screen is started without the splash's intent.
        UidCheckActivity again = startActivity(UidCheckActivity.class);
        type(again, "loginpsw_ed_psw", "13900000002");
        click(again, "loginpsw_but_login");
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
