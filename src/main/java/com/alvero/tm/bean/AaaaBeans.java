/*
 * Mutable holder for four string fields, zf, num, flm and tcid, plus an isTitle flag that defaults
 * to false.
 */
package com.alvero.tm.bean;

public class AaaaBeans {
	private boolean isTitle = false;

	private String zf;
	private String num;
	private String flm;
	private String tcid;


	public String getTcid() {
		return tcid;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	/**
	 * These accessors are named isTitle and setTitle, so tools that derive names from accessors
	 * see a property called title.
	 */
	public boolean isTitle() {
		return isTitle;
	}

	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}

	public String getFlm() {
		return flm;
	}

	public void setFlm(String flm) {
		this.flm = flm;
	}
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getZf() {
		return zf;
	}

	public void setZf(String zf) {
		this.zf = zf;
	}

}
