/*
 * Declares sending an ISendable, with the result type T left to each implementation.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.connection.abilities;

import com.alvero.tm.newSocket.socketHelp.sdk.bean.ISendable;

public interface ISender<T> {
    /**
     * 发送数据
     *
     * @param sendable
     * @return
     */
    T send(ISendable sendable);
}
