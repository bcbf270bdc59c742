/*
 * Parameters for verifying an SMS code: the user ID, the phone number that received it, and the
 * code.
 */
package com.alvero.tm.request;

/**
 * 校验短信验证码
 */
public class CheckCodeRequest extends Request {
	private String uid;//用户唯一ID
	private String mobile;//手机号
	private String code;//短信验证码

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
