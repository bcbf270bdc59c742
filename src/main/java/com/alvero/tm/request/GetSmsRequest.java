/*
 * Parameters for requesting an SMS verification code: the user ID and the target phone number.
 */
package com.alvero.tm.request;

/**
 * 获取短信验证码
 */
public class GetSmsRequest extends Request {
	private String uid;//用户唯一ID
	private String mobile;//手机号

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
