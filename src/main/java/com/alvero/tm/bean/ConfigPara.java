/*
 * Mutable holder for five string fields: menuid, iconurl, txt, htmlurl and ztid. Each has a plain
 * getter and setter with no checks, and all start as null.
 */
package com.alvero.tm.bean;

public class ConfigPara {

	private String menuid;
	private String iconurl;
	private String txt;
	private String htmlurl;
	private String ztid;

	public String getMenuid() {
		return menuid;
	}

	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getHtmlurl() {
		return htmlurl;
	}

	public void setHtmlurl(String htmlurl) {
		this.htmlurl = htmlurl;
	}

	public String getZtid() {
		return ztid;
	}

	public void setZtid(String ztid) {
		this.ztid = ztid;
	}

}
