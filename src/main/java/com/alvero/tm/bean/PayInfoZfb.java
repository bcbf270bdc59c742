/*
 * Mutable holder for two string fields, ddid and tep, with plain accessors.
 */
package com.alvero.tm.bean;

/**
 * 获取支付宝支付信息的实体。
 * 
 */
public class PayInfoZfb {

	private String ddid;
	private String tep;

	public void setDdid(String ddid) {
		this.ddid = ddid;
	}

	public String getDdid() {
		return ddid;
	}

	public void setTep(String tep) {
		this.tep = tep;
	}

	public String getTep() {
		return tep;
	}
}
