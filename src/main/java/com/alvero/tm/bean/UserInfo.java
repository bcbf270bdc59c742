/*
 * Serializable profile of the signed-in account. gxname and picid can be set but have no getters
 * here. isAdmin defaults to 0, so a profile whose flag was never set reads as a non-administrator.
 */
package com.alvero.tm.bean;

import java.io.Serializable;

/**
 * 当前登录的账户信息, 用 SpSaveObject 保存
 */
public class UserInfo implements Serializable {
	private String icon;// 头像
	private String nickName;
	private String mobile;
	private String gxname;// 与宝贝的关系
	private String picid;// 关系图标
	private int isAdmin;// 1 为管理员

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getIsAdmin() {
		return isAdmin;
	}
}
