/*
 * Parameters for submitting feedback: the watch ID, the user ID and the feedback text, each set
 * through its own setter.
 */
package com.alvero.tm.request;

/**
 * 意见反馈
 */
public class AdviceRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String content;//反馈内容

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
