/*
 * Parameters for editing account details for one watch: user and watch IDs, phone number,
 * relationship name and icon, avatar and nickname, each set through its own setter.
 */
package com.alvero.tm.request;

/**
 * 修改账户信息
 */
public class EditUserRequest extends Request {
	private String uid;//用户唯一ID
	private String imei;//手表ID
	private String mobile;//手机号
	private String gxname;//与宝贝的关系
	private String picid;//关系图标
	private String icon;//头像
	private String nickname;//昵称

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
