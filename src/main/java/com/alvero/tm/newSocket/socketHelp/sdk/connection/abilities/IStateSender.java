/*
 * Declares broadcasting an action string, either alone or with a Serializable payload.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities;

import java.io.Serializable;

public interface IStateSender {

    void sendBroadcast(String action);

    void sendBroadcast(String action, Serializable serializable);

}
