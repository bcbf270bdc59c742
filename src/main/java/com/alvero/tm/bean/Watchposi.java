package com.alvero.tm.bean;

import java.io.Serializable;

/**
 * 手表的位置和状态, 用 SpSaveObject 保存
 */
public class Watchposi implements Serializable {
	private String watchLat;// 纬度
	private String watchLon;// 经度
	private String isOnline;// "1" 在线
	private String locType;// 定位方式
	private String power;// 电量
	private String locTime;// 定位时间
	private String locTxt;// 位置描述

	/**
	 * 纬度, 没有或不是数字时为 0
	 */
	public double getWatchLat() {
		return toDouble(watchLat);
	}

	public void setWatchLat(String watchLat) {
		this.watchLat = watchLat;
	}

	/**
	 * 经度, 没有或不是数字时为 0
	 */
	public double getWatchLon() {
		return toDouble(watchLon);
	}

	public void setWatchLon(String watchLon) {
		this.watchLon = watchLon;
	}

	public String getIsOnline() {
		return isOnline;
	}

	public String getLocType() {
		return locType;
	}

	public String getPower() {
		return power;
	}

	public String getLocTime() {
		return locTime;
	}

	public String getLocTxt() {
		return locTxt;
	}

	/**
	 * Trims before parsing, so " 22.5 " gives 22.5. Null, blank or non-numeric text such as "abc"
	 * gives 0 instead of throwing, so callers cannot tell a missing value from a real 0.
	 */
	private static double toDouble(String value) {
		if (value == null || value.trim().isEmpty()) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
