/*
 * Parameters for registering an account: uid holds the phone number, alongside the password, SMS
 * verification code, language, push device token and coopid, each set through its own setter.
 */
package com.alvero.tm.request;

/**
 * 注册账户
 */
public class BindUserRequest extends Request {
	private String uid;//手机号
	private String pwd;//密码
	private String code;//短信验证码
	private String language;//语言
	private String deviceToken;//推送设备号
	private String coopid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setCoopid(String coopid) {
		this.coopid = coopid;
	}
}
