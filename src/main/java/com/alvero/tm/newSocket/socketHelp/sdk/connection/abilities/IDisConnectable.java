/*
 * Declares disconnecting, either with no argument or with an Exception passed in.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities;

public interface IDisConnectable {
    void disconnect();

    void disconnect(Exception e);
}
