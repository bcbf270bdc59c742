/*
 * Parameters for editing the child's profile on a watch: user and watch IDs, sex, avatar,
 * nickname, relationship name and icon, the watch's phone number, and birthday, each set by its
 * own setter.
 */
package com.alvero.tm.request;

/**
 * 修改宝贝信息
 */
public class SetBabyInfoRequest extends Request {
	private String uid;//用户唯一ID
	private String imei;//手表ID
	private String sex;//"1" 男
	private String icon;//头像
	private String nickname;//昵称
	private String gxname;//与宝贝的关系
	private String mobile;//手表号码
	private String picid;//关系图标
	/**
	 * The birthday is a plain string; no format is checked here.
	 */
	private String birthday;//生日

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setGxname(String gxname) {
		this.gxname = gxname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPicid(String picid) {
		this.picid = picid;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
