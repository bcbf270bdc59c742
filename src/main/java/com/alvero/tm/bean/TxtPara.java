/*
 * Mutable holder for four strings. imgurl and linkUrl start as empty strings rather than null,
 * while txtid and txt start as null.
 */
package com.alvero.tm.bean;

public class TxtPara {
	private String txtid;
	private String txt;
	private String imgurl="";
	private String linkUrl = "";

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTxtid(String txtid) {
		this.txtid = txtid;
	}

	public String getTxtid() {
		return txtid;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTxt() {
		return txt;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}
}
