/*
 * Callbacks for the three connection events, all posted on the main thread by the manager's
 * dispatch().
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.interfacies;

import android.content.Context;

import com.alvero.tm.newSocket.socketHelp.sdk.ConnectionInfo;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.OriginalData;

/**
 * 连接事件的回调, 都在主线程
 */
public interface ISocketActionListener {
    /**
     * These strings are passed as the action argument and double as the Intent actions that
     * registered BroadcastReceivers are matched against.
     */
    String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    String ACTION_READ_RESPONSE = "action_read_response";
    String ACTION_DISCONNECTION = "action_disconnection";

    void onSocketConnectionSuccess(Context context, ConnectionInfo info, String action);

    void onSocketReadResponse(Context context, ConnectionInfo info, String action, OriginalData data);

    void onSocketDisconnection(Context context, ConnectionInfo info, String action, Exception e);
}
