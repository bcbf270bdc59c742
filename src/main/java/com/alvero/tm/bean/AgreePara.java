/*
 * Mutable holder for three string fields with plain accessors. Nothing is validated, and each
 * field stays null until it is set.
 */
package com.alvero.tm.bean;

public class AgreePara {
	private String watchname;// 用户手表备注名称
	private String imei;// 申请人IMEI码
	private String tuid;// 申请人用户ID

	public void setWatchname(String watchname) {
		this.watchname = watchname;
	}

	public String getWatchname() {
		return watchname;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public void setTuid(String tuid) {
		this.tuid = tuid;
	}

	public String getTuid() {
		return tuid;
	}
}
