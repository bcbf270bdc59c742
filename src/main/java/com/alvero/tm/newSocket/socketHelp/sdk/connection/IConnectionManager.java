/*
 * Combines the configuration, connect, disconnect, send and register abilities into the single
 * type that OkSocket.open() returns. It adds the connection state and access to the heartbeat
 * manager. Sending returns the manager itself, so calls can be chained.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection;

import com.alvero.tm.newSocket.socketHelp.impl.PulseManager;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities.IConfiguration;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities.IConnectable;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities.IDisConnectable;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities.IRegister;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities.ISender;

public interface IConnectionManager extends IConfiguration, IConnectable, IDisConnectable,
        ISender<IConnectionManager>, IRegister {

    boolean isConnect();

    PulseManager getPulseManager();
}
