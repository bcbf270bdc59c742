/*
 * Holds one address-book contact and is Serializable, so it can be passed between pages as an
 * Intent extra. Only fnid, gxname and mobile have setters. icon, userid and the "1"-flag strings
 * isadmin and islock are read-only here, so they can only be filled by deserialization or
 * reflection.
 */
package com.alvero.tm.bean;

import java.io.Serializable;

/**
 * 通讯录的一个联系人, 作为 Intent 的 extra 在页面间传递
 */
public class ContactList implements Serializable {
	private String fnid;// 联系人ID, 新增时为 "0"
	private String gxname;// 关系名
	private String mobile;
	private String icon;
	private String userid;
	private String isadmin;// "1" 为管理员
	private String islock;// "1" 为不可编辑

	public void setFnid(String fnid) {
		this.fnid = fnid;
	}

	public String getFnid() {
		return fnid;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public String getGxname() {
		return gxname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public String getIcon() {
		return icon;
	}

	public String getUserid() {
		return userid;
	}

	public String getIsadmin() {
		return isadmin;
	}

	public String getIslock() {
		return islock;
	}
}
