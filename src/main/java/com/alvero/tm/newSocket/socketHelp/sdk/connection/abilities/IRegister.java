/*
 * Registers and unregisters two kinds of listener: ISocketActionListener objects, and Android
 * BroadcastReceivers bound to zero or more action strings. A receiver is unregistered by reference
 * alone, without its actions.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities;

import android.content.BroadcastReceiver;

import com.alvero.tm.newSocket.socketHelp.sdk.connection.interfacies.ISocketActionListener;

public interface IRegister {

    void registerReceiver(ISocketActionListener socketActionListener);

    void registerReceiver(BroadcastReceiver broadcastReceiver, String... actions);

    void unRegisterReceiver(ISocketActionListener socketActionListener);

    void unRegisterReceiver(BroadcastReceiver broadcastReceiver);
}
