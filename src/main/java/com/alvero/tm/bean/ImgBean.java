/*
 * Mutable holder for six string fields: imgid, imgurl, linkurl, groupid, bz and zt. Each is read
 * and written through a plain accessor with no validation, and each stays null until set.
 */
package com.alvero.tm.bean;

public class ImgBean {

	private String imgid;
	private String imgurl;
	private String linkurl;
	private String groupid;
	private String bz;
	private String zt;

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getImgid() {
		return imgid;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getBz() {
		return bz;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getZt() {
		return zt;
	}
}
