/*
 * Declares a single no-argument connect operation with no result.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities;

public interface IConnectable {
    void connect();
}
