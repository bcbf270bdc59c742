/*
 * Serializable record of the bound watch. Only gxName has a setter, so the IMEI, wearer details
 * and watch number can only be filled by deserialization or reflection.
 */
package com.alvero.tm.bean;

import java.io.Serializable;

/**
 * 当前绑定的手表, 用 SpSaveObject 保存
 */
public class Watch implements Serializable {
	private String imei;
	private String wearName;// 佩戴者昵称
	private String icon;// 佩戴者头像
	private String mobile;// 手表号码
	private String gxName;// 我与佩戴者的关系

	public String getImei() {
		return imei;
	}

	public String getWearName() {
		return wearName;
	}

	public String getIcon() {
		return icon;
	}

	public String getMobile() {
		return mobile;
	}

	public void setGxName(String gxName) {
		this.gxName = gxName;
	}

	public String getGxName() {
		return gxName;
	}
}
