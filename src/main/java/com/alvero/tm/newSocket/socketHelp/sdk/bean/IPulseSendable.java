/*
 * Marks an ISendable as a pulse payload, adding no members of its own.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.bean;

public interface IPulseSendable extends ISendable {


}
