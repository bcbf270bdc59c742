/*
 * Parameters for checking whether an account exists: the phone number as uid, plus the language.
 */
package com.alvero.tm.request;

/**
 * 检查账户是否已注册
 */
public class UidCheckRequest extends Request {
	private String uid;//手机号
	private String language;//语言

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
