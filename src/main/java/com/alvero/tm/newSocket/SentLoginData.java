/*
 * Builds the login frame on demand from the app's current uid and the password stored under
 * sp_pwd, so values saved after construction are used.
 */
package com.alvero.tm.newSocket;

import com.alvero.tm.appMsg.socketMsg.SocketUtils;
import com.alvero.tm.control.AppApplication;
import com.alvero.tm.newSocket.socketHelp.sdk.bean.ISendable;

public class SentLoginData implements ISendable {
    @Override
    public byte[] parse() {
        String uid = AppApplication.get().getUid();
        String pwd = AppApplication.get().SpGet("sp_pwd");
        return SocketUtils.loginData(uid, pwd);
    }
}
