/*
 * Wraps a ready-made byte frame for sending; parse returns the same array it was given.
 */
package com.alvero.tm.newSocket;

import com.alvero.tm.newSocket.socketHelp.sdk.bean.ISendable;

public class SentVoiceData implements ISendable {
    byte [] bytes = null;
    public SentVoiceData(byte[] bytes){
        this.bytes =bytes;
    }
    @Override
    public byte[] parse() {
        return bytes;
    }
}
