/*
 * Parameters for listing packages: the watch ID and user ID.
 */
package com.alvero.tm.request;

/**
 * 套餐列表
 */
public class PackageListRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
