/*
 * Parameters for cancelling a watch's phone number: the user ID and that number.
 */
package com.alvero.tm.request;

/**
 * 注销手表号码
 */
public class CanclePhoneRequest extends Request {
	private String uid;//用户唯一ID
	private String mobile;//手表号码

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
