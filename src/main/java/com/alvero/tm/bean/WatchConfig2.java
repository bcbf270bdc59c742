/*
 * Write-only parameter set for one time-range watch setting. Every field has only a setter and is
 * held as a string, so times, the week tag and the on/off flag are never parsed or checked here.
 */
package com.alvero.tm.bean;

/**
 * 时段类设置 (上课模式, 闹钟, 睡眠时间) 的参数
 */
public class WatchConfig2 {
	private String bgTime;// 开始时间
	private String edTime;// 结束时间
	private String fl;// 类别: "0" 上课模式, "1" 睡眠时间, "2" 闹钟
	private String onoff;// "1" 开启
	private String index;// 序号
	private String weekTag;// 星期标记
	private String version;
	private String lan;// 语言

	public void setBgTime(String bgTime) {
		this.bgTime = bgTime;
	}

	public void setEdTime(String edTime) {
		this.edTime = edTime;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}

	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setWeekTag(String weekTag) {
		this.weekTag = weekTag;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}
}
