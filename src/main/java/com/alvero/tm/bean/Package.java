/*
 * Mutable holder for four string fields, tcid, tcmc, tczf and bz, each with a plain getter and
 * setter.
 */
package com.alvero.tm.bean;

public class Package {

	private String tcid;
	private String tcmc;
	private String tczf;
	private String bz;

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getTcid() {
		return tcid;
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

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return bz;
	}
}
