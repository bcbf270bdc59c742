/*
 * Generic parameter holder with user ID, watch ID and username. Any field left unset stays null.
 */
package com.alvero.tm.request;

/**
 * 通用的交互参数: uid, imei, username
 */
public class CommRequest extends Request {
	private String uid;//用户唯一ID

	private String imei;//手表ID

	private String username;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
