/*
 * Response holding one invite string, null until setInvite runs.
 */
package com.alvero.tm.response;

/**
 * 绑定邀请码的信息
 */
public class InviteCodeResponse extends Response{
    private String invite;

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }
}
