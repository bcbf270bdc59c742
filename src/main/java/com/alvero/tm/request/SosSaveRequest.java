/*
 * Parameters for saving the SOS number order: watch and user IDs plus an array whose entries pair
 * each number with its position.
 */
package com.alvero.tm.request;

/**
 * 保存SOS号码的顺序
 */
public class SosSaveRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String[] soslist;//每项为 "号码,序号"

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSoslist(String[] soslist) {
		this.soslist = soslist;
	}
}
