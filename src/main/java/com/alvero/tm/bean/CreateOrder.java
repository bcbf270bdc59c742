/*
 * Mutable holder for three strings, ddid, tcmc and tczf. The latter two share their names with
 * fields in Package.
 */
package com.alvero.tm.bean;

public class CreateOrder {
	private String ddid;
	private String tcmc;
	private String tczf;

	public void setDdid(String ddid) {
		this.ddid = ddid;
	}

	public String getDdid() {
		return ddid;
	}

	public void setTcmc(String tcmc) {
		this.tcmc = tcmc;
	}

	public String getTcmc() {
		return tcmc;
	}

	public void setTczf(String tczf) {
		this.tczf = tczf;
	}

	public String getTczf() {
		return tczf;
	}
}
