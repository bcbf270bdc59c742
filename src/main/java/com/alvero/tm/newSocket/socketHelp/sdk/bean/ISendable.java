/*
 * Declares a serializable payload that converts itself to bytes through parse().
 */
package com.alvero.tm.newSocket.socketHelp.sdk.bean;

import java.io.Serializable;

public interface ISendable extends Serializable {
    byte[] parse();
}
