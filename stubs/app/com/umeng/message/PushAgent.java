// Stand-in for Umeng push SDK's com.umeng.message.PushAgent. Umeng's push server can't be had, so the stand-in server
// plays it (host msg.umeng.com, reached through the JVM proxy settings):
// - register(): POST /umeng/register {"packageName"} -> {"deviceToken"}; the callback runs on the main thread;
// - then a daemon thread polls GET /umeng/pull?token=<token> every second -> {"messages":[<push JSON>, ...]} and
//   hands each push to the class set by setPushIntentServiceClass: onMessage(context, intent with extra "body"),
//   on the main thread. The service object is made once by reflection on the application's context.
package com.umeng.message;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static final String HOST = "http://msg.umeng.com";
    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Class<? extends UmengMessageService> serviceClass;
    private UmengMessageService service;
    private volatile String deviceToken;
    private Thread poller;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** one agent for the application (a new application, as when a host makes one per run, gets a new agent) */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            if (instance != null && instance.poller != null) {
                instance.poller.interrupt();
            }
            instance = new PushAgent(context);
        }
        return instance;
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> clazz) {
        serviceClass = clazz;
    }

    /** Umeng counts app starts for its statistics; there is nothing to count them here. */
    public void onAppStart() {
        Log.i(TAG, "app start");
    }

    public void register(final IUmengRegisterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                String error = null;
                try {
                    JSONObject answer = new JSONObject(http("POST", "/umeng/register",
                            new JSONObject().put("packageName", context.getPackageName()).toString()));
                    token = answer.optString("deviceToken", "");
                } catch (Exception e) {
                    error = e.toString();
                }
                final String t = token;
                final String err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err != null) {
                            callback.onFailure("-1", err);
                        } else {
                            callback.onSuccess(t);
                        }
                    }
                });
                if (token != null && !token.isEmpty()) {
                    startPolling(token);
                }
            }
        }, "umeng-register").start();
    }

    private synchronized void startPolling(String token) {
        deviceToken = token;
        if (poller != null) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                        JSONArray messages = new JSONObject(http("GET", "/umeng/pull?token="
                                + URLEncoder.encode(deviceToken, "UTF-8"), null)).optJSONArray("messages");
                        for (int i = 0; messages != null && i < messages.length(); i++) {
                            Object m = messages.get(i);
                            deliver(m instanceof String ? (String) m : m.toString());
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        Log.w(TAG, "pull failed: " + e);
                    }
                }
            }
        }, "umeng-pull");
        poller.setDaemon(true);
        poller.start();
    }

    private void deliver(final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UmengMessageService s = service();
                if (s == null) {
                    Log.w(TAG, "no push service class; dropped " + body);
                    return;
                }
                Intent intent = new Intent(context, s.getClass());
                intent.putExtra("body", body);
                s.onMessage(s, intent);
            }
        });
    }

    /** The app's push service, made on first use with the application as its base context. */
    private UmengMessageService service() {
        Class<? extends UmengMessageService> cls = serviceClass;
        if (cls == null) {
            return null;
        }
        if (service == null || service.getClass() != cls) {
            try {
                UmengMessageService s = cls.newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(s, context);
                s.onCreate();
                service = s;
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + cls.getName(), e);
            }
        }
        return service;
    }

    private static String http(String method, String path, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(method);
        try {
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
