/*
 * Keeps one socket to the push server on a daemon thread. startPush reads the address saved by
 * Utils.savePushInfo, connect sends the uid as one line and logs every line received, and
 * onDestroy closes the socket. The socket field is guarded by the service's monitor because the
 * worker thread sets it and the main thread closes it.
 */
package com.jaltalor.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.jaltalor.sdk.util.LogUtil;
import com.jaltalor.sdk.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 推送长连接服务：连接推送登录返回的地址（Utils.savePushInfo保存的IP、端口），
 * 发送一行uid登录，之后逐行接收推送消息
 */
public class TianjiPushService extends Service {

    /**
     * Connect timeout in milliseconds.
     */
    private static final int TIMEOUT = 5000;

    private Socket socket;
    private Thread pushThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; the null check
        // keeps that from starting a connection.
        if (intent != null && intent.getBooleanExtra("startPush", false)) {
            startPush();
        }
        return START_STICKY;
    }

    private synchronized void startPush() {
        // A live worker means a connection is in progress or open, so repeated start commands do
        // not open a second one.
        if (pushThread != null && pushThread.isAlive()) {
            return;
        }
        SharedPreferences sp = getSharedPreferences(Utils.SP_PUSH, MODE_PRIVATE);
        final String uid = sp.getString(Utils.SP_PUSH_UID, "");
        final String ip = sp.getString(Utils.SP_PUSH_IP, "");
        final int port = sp.getInt(Utils.SP_PUSH_PORT, 0);
        // The defaults of empty text and 0 mean nothing has been saved, so no thread starts.
        if (TextUtils.isEmpty(ip) || port <= 0) {
            LogUtil.e("推送地址为空");
            return;
        }
        pushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(uid, ip, port);
            }
        }, "TianjiPush");
        pushThread.setDaemon(true);
        pushThread.start();
    }

    private void connect(String uid, String ip, int port) {
        Socket s = new Socket();
        // Published before connecting so onDestroy can close it even while connect or readLine is
        // blocked.
        synchronized (this) {
            socket = s;
        }
        try {
            s.connect(new InetSocketAddress(ip, port), TIMEOUT);
            OutputStream out = s.getOutputStream();
            out.write((uid + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            // Ends when the server closes the stream (null) or when the socket is closed, which
            // surfaces as an IOException.
            while ((line = reader.readLine()) != null) {
                LogUtil.e("推送消息 " + line);
            }
        } catch (IOException e) {
            LogUtil.e("推送连接断开 " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            if (socket != null) {
                try {
                    // Closing here makes the worker's blocking call throw, so the thread finishes
                    // through its catch and finally blocks.
                    socket.close();
                } catch (IOException ignored) {
                }
                socket = null;
            }
        }
    }
}
