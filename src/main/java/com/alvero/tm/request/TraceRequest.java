/*
 * Parameters for fetching one day's track: watch ID, user ID, and the date as a yyyy-MM-dd string.
 */
package com.alvero.tm.request;

/**
 * 查询某天的轨迹
 */
public class TraceRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String date;//日期 yyyy-MM-dd

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
