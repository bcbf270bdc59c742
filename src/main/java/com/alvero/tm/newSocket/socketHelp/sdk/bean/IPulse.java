/*
 * Declares four no-argument, no-result operations for a pulse; implementations supply all
 * behavior.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.bean;

public interface IPulse {

    void feed();

    void pulse();

    void trigger();

    void dead();
}
