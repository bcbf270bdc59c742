/*
 * Parameters for saving a guard location: watch ID, user ID and location type, with latitude and
 * longitude held as strings rather than numbers.
 */
package com.alvero.tm.request;

/**
 * 保存守护地点
 */
public class ProtectRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String lat;//纬度
	private String lon;//经度
	private String type;//地点类型

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setType(String type) {
		this.type = type;
	}
}
