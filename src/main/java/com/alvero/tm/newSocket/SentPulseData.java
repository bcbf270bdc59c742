/*
 * Heartbeat frame for the pulse manager, rebuilt from the current uid on every parse call.
 */
package com.alvero.tm.newSocket;

import com.alvero.tm.appMsg.socketMsg.SocketUtils;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.IPulseSendable;

public class SentPulseData implements IPulseSendable {

    @Override
    public byte[] parse() {
        return SocketUtils.beatData(AppApplication.get().getUid());
    }
}
