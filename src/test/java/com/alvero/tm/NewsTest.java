/*
 * Robolectric tests of the info SDK the app uses. At start the Application signs the device in,
 * the news tab loads the returned page, and the SDK's push log-in starts a service that connects
 * to the server. signedIn waits for the sign-in the Application starts and returns the one user
 * the server created, whose id and pushUid the other checks build on. initAs calls the SDK
 * directly with a listener, so the error paths can be checked without the Application. All waiting
 * goes through until, which idles the app until a condition holds.
 */
package com.alvero.tm;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.alvero.tm.activity.MainActivity;
import com.alvero.tm.control.AppApplication;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.JsonObject;
import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.openapi.JaltalorApi;
import com.jaltalor.sdk.openapi.JaltalorServiceConfig;
import com.jaltalor.sdk.push.TianjiPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import stubserver.Reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info SDK: sign-in on start, the news tab's page, the push log-in and its connection. */
public class NewsTest extends JobTest {

    /** runs the main looper until cond holds (the SDK answers on its own threads, outside OkHttpUtils) */
    private void until(Callable<Boolean> cond) throws Exception {
        // The deadline is 20 s of wall clock and is checked inside the loop, so a timeout fails
        // with "timed out" as soon as it passes.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            waitIdle();
            Thread.sleep(20);
        }
    }

    /** waits for the sign-in the Application started; the service's user for this device */
    private JsonObject signedIn() throws Exception {
        // The saved URL is set once sign-in has finished. Exactly one user on the server shows a
        // single sign-in.
        until(() -> AppApplication.get().getUrl() != null);
        assertEquals(1, server.map("infoUsers").size());
        return server.map("infoUsers").values().iterator().next();
    }

    @Test
    public void startSignsInAndSavesTheNewsUrl() throws Exception {
        JsonObject u = signedIn();
        // The page URL is the service's news path with the app id and the user's id as uid. For
        // example, a user id of 7 gives "...demo-app-id?uid=7".
        assertEquals("http://api.sdk-service.example/news/demo-app-id?uid=" + u.get("id").getAsString(),
                AppApplication.get().getUrl());
    }

    @Test
    public void newsTabShowsThePage() throws Exception {
        signedIn();
        server.addAccount("13800000001", "abc123");
        server.bind("13800000001", "860000000000001");
        AppApplication.get().saveUid("13800000001");
        AppApplication.get().saveImei("860000000000001");
        MainActivity m = startActivity(MainActivity.class);
        ((BottomNavigationBar) view(m, "navigation")).selectTab(2);
        waitIdle();
        // The WebView's last loaded URL must be the one saved at sign-in.
        assertEquals(AppApplication.get().getUrl(), shadowOf((WebView) view(m, "webView")).getLastLoadedUrl());
    }

    @Test
    public void pushLogInStartsTheServiceThatConnects() throws Exception {
        final JsonObject u = signedIn();
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda pass the found intent out.
        final Intent[] started = new Intent[1];
        until(() -> {
            Intent i;
            // Drains every queued service start and keeps the last push service intent. Draining
            // means a later call sees only newer starts.
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                if (i.getComponent().getClassName().equals(TianjiPushService.class.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        final String pushUid = u.get("pushUid").getAsString();
        SharedPreferences sp = app.getSharedPreferences("jaltalor_push", 0);
        // The push preferences must hold the user's pushUid, IP and port, compared as one
        // "uid@ip:port" string. The defaults "" and 0 make missing keys show up in the failure.
        assertEquals(pushUid + "@203.0.113.13:8093", sp.getString("uid", "") + "@" + sp.getString("ip", "") + ":"
                + sp.getInt("port", 0));
        ServiceController<TianjiPushService> c = Robolectric.buildService(TianjiPushService.class, started[0])
                .create().startCommand(0, 1);
        // Starting the service marks pushUid online on the server, and destroying it removes the
        // mark.
        until(() -> server.map("infoPushOnline").containsKey(pushUid));
        c.destroy();
        until(() -> !server.map("infoPushOnline").containsKey(pushUid));
    }

    /** signs in as the given app; what the listener got: "success" or "code message" */
    private String initAs(String appId) throws Exception {
        // Written by whichever callback runs: "success", or the code and message joined by a
        // space.
        final String[] error = new String[1];
        JaltalorApi.init(RuntimeEnvironment.getApplication(), JaltalorServiceConfig.newBuilder()
                .setJaltalorServiceListener(new JaltalorServiceListener() {
                    @Override
                    public void onSuccess(String webUrl, String uid, String token) {
                        error[0] = "success";
                    }

                    @Override
                    public void onError(String message, int code) {
                        error[0] = code + " " + message;
                    }
                }).build(), appId);
        until(() -> error[0] != null);
        return error[0];
    }

    @Test
    public void unknownAppIdGetsOnError() throws Exception {
        // An unknown app id reaches onError with code 4 and the server's message.
        assertEquals("4 应用不存在：no-such-app", initAs("no-such-app"));
    }

    /** an error status with no body (no error stream) still reaches the listener */
    @Test
    public void serviceErrorWithEmptyBodyGetsOnError() throws Exception {
        server.route("service/auth/login/1.1/down-app", r -> new Reply(503, "text/plain", new byte[0]));
        // The 503 with an empty body reaches onError with code 3 and the status in the message.
        assertEquals("3 Server Error + statusCode:503", initAs("down-app"));
    }
}
