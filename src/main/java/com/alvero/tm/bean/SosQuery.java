/*
 * Mutable holder for four string fields, mobile, ind, picid and gxname. Each has a plain getter
 * and setter, and each stays null until set.
 */
package com.alvero.tm.bean;

public class SosQuery {
	private String mobile;
	private String ind;
	private String picid;
	private String gxname;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setInd(String ind) {
		this.ind = ind;
	}

	public String getInd() {
		return ind;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public String getPicid() {
		return picid;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public String getGxname() {
		return gxname;
	}
}
