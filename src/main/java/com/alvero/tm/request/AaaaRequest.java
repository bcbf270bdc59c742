/*
 * Parameters for the special-number list: watch ID, user ID and category, where an empty category
 * means all.
 */
package com.alvero.tm.request;

/**
 * 靓号列表
 */
public class AaaaRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String flm;//号码类别, "" 为全部

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFlm(String flm) {
		this.flm = flm;
	}
}
