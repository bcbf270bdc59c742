/*
 * Carries the login fields: uid and pwd, the nodeid, pver, sver and setver strings, lang, coopid,
 * the push deviceToken and mobile. Every field is set-only and stays null until its setter runs;
 * os comes from Request's constructor, and mobile is stored apart from uid.
 */
package com.alvero.tm.request;

public class LoginRequest extends Request{
	private String nodeid;
	private String uid;//登录的手机号
	private String pwd;//密码
	private String pver;
	private String sver;
	private String lang;//语言
	private String coopid;
	private String setver;
	private String deviceToken;

    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public void setPver(String pver) {
		this.pver = pver;
	}
	public void setSver(String sver) {
		this.sver = sver;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setCoopid(String coopid) {
		this.coopid = coopid;
	}
	public void setSetver(String setver) {
		this.setver = setver;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	
}
