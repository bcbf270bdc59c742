/*
 * Serializable holder for a timed setting. It has begin and end time strings, a week tag string,
 * and three ints: modu, onoff and wicd. onoff starts at 1 and wicd at 0.
 */
package com.alvero.tm.bean;

import java.io.Serializable;

public class Para implements Serializable {

	private String bgTime;// 开始时间
	private String edTime;// 结束时间
	private String weekTag;// 天数进行标记
	/**
	 * modu has no initializer, so it stays 0 until setModu is called.
	 */
	private int modu;
	private int onoff = 1;// 默认开启
	private int wicd = 0;

	public void setBgTime(String bgTime) {
		this.bgTime = bgTime;
	}

	public String getBgTime() {
		return bgTime;
	}

	public void setEdTime(String edTime) {
		this.edTime = edTime;
	}

	public String getEdTime() {
		return edTime;
	}

	public void setWeekTag(String weekTag) {
		this.weekTag = weekTag;
	}

	public String getWeekTag() {
		return weekTag;
	}

	public void setModu(int modu) {
		this.modu = modu;
	}

	public int getModu() {
		return modu;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	public int getOnoff() {
		return onoff;
	}

	public void setWicd(int wicd) {
		this.wicd = wicd;
	}

	public int getWicd() {
		return wicd;
	}

}
