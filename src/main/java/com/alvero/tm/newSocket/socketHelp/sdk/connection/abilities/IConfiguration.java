/*
 * Pairs setting OkSocketOptions, which returns an IConnectionManager, with a getter for the
 * current options.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities;

import com.alvero.tm.newSocket.socketHelp.sdk.OkSocketOptions;
import com.alvero.tm.newSocket.socketHelp.sdk.connection.IConnectionManager;

public interface IConfiguration {

    IConnectionManager option(OkSocketOptions options);

    OkSocketOptions getOption();
}
