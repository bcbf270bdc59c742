/*
 * Static entry point: initialize() stores the application context and debug flag, and open()
 * returns the cached connection manager for an address. initialize() must run before open();
 * otherwise open() throws IllegalStateException.
 */
package com.alvero.tm.newSocket.socketHelp.sdk;

import android.app.Application;
import android.content.Context;

import com.alvero.tm.newSocket.socketHelp.impl.ManagerHolder;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;

/**
 * 长连接入口
 */
public class OkSocket {
    /**
     * Shared by every open() call, so the same address always yields the same manager until
     * clearManager().
     */
    public static final ManagerHolder holder = new ManagerHolder();

    private static Context context;

    private static boolean isDebug;

    public static void initialize(Application application, boolean debug) {
        // The application context is passed to every manager created afterwards and then to each
        // listener callback.
        context = application.getApplicationContext();
        isDebug = debug;
    }

    /**
     * 取得该地址的连接管理器, 没有则新建
     */
    public static IConnectionManager open(ConnectionInfo info) {
        if (context == null) {
            throw new IllegalStateException("OkSocket.initialize() must be called first");
        }
        return holder.getConnection(context, info);
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
