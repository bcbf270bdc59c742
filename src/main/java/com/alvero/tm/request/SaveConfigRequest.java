/*
 * Parameters for saving one watch setting as a name and value pair of strings, together with the
 * watch and user IDs.
 */
package com.alvero.tm.request;

/**
 * 保存手表的一项设置
 */
public class SaveConfigRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String key;//设置名
	private String value;//设置值

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
