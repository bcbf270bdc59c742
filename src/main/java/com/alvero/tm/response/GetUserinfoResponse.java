/*
 * Response with one user's details: icon, gxname, mobile, nickname, uid, picid and an integer
 * admin flag, each with a getter and setter.
 */
package com.alvero.tm.response;

public class GetUserinfoResponse extends Response{
	/**
	 * Starts as an empty string, so getIcon returns "" rather than null when no icon was set.
	 */
	private String icon="";

	private String gxname;

	private String mobile;

	private String nickname;

	private String uid;

	private String picid;

	/**
	 * Starts at -1, so getIsAdmin returns -1 until setIsAdmin stores another number; the accessor
	 * names spell it IsAdmin.
	 */
	private int isadmin= -1;

	public int getIsAdmin() {
		return isadmin;
	}

	public void setIsAdmin(int isadmin) {
		this.isadmin = isadmin;
	}

	public String getPicid() {
		return picid;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	public String getNickname() {
		return nickname;
	}


	public String getGxname() {
		return gxname;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
