/*
 * Mutable holder for five string fields: imgurl, txt, pricetxt, tcid and spid. Each has a plain
 * getter and setter with no validation, and each stays null until set.
 */
package com.alvero.tm.bean;

public class Commodity {
	private String imgurl;
	private String txt;
	private String pricetxt;
	private String tcid;
	private String spid;

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTxt() {
		return txt;
	}

	public void setPricetxt(String pricetxt) {
		this.pricetxt = pricetxt;
	}

	public String getPricetxt() {
		return pricetxt;
	}

	public void setTcid(String tcid) {
		this.tcid = tcid;
	}

	public String getTcid() {
		return tcid;
	}
}
