/*
 * Holds one frame read from the socket, with the header and body as separate arrays. The arrays
 * are stored without copying and travel to listeners and Intent extras as a Serializable.
 */
package com.alvero.tm.newSocket.socketHelp.sdk.bean;

import java.io.Serializable;

/**
 * 读到的一帧: 包头和包体
 */
public class OriginalData implements Serializable {
    private byte[] headBytes;
    private byte[] bodyBytes;

    public OriginalData(byte[] headBytes, byte[] bodyBytes) {
        this.headBytes = headBytes;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
