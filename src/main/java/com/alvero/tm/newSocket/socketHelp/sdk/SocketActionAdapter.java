/*
 * Gives every ISocketActionListener callback an empty body, so a subclass overrides only the
 * events it needs. The class is abstract and is used by subclassing.
 */
package com.alvero.tm.newSocket.socketHelp.sdk;

import android.content.Context;

import com.alvero.tm.newSocket.socketHelp.sdk.bean.OriginalData;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.interfacies.ISocketActionListener;

/**
 * 空实现, 按需覆写
 */
public abstract class SocketActionAdapter implements ISocketActionListener {

    @Override
    public void onSocketConnectionSuccess(Context context, ConnectionInfo info, String action) {
    }

    @Override
    public void onSocketReadResponse(Context context, ConnectionInfo info, String action, OriginalData data) {
    }

    /**
     * Called after each disconnection, with a null exception for a plain disconnect().
     */
    @Override
    public void onSocketDisconnection(Context context, ConnectionInfo info, String action, Exception e) {
    }
}
