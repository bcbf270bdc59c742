/*
 * Profile of the watch wearer, returned with the common status fields. Every value, sex and
 * birthday included, stays a raw string, so callers parse them themselves.
 */
package com.alvero.tm.response;

/**
 * 宝贝 (手表佩戴者) 信息
 */
public class WeraInfoResponse extends Response {
	private String mobile;// 手表号码
	private String icon;
	private String nickname;
	private String gxName;// 与宝贝的关系
	private String picid;// 关系图标
	private String sex;// "1" 男
	private String birthday;// yyyy-MM-dd 00:00

	public String getMobile() {
		return mobile;
	}

	public String getIcon() {
		return icon;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGxName() {
		return gxName;
	}

	public String getPicid() {
		return picid;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}
}
