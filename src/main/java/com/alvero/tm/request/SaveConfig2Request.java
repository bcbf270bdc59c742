/*
 * Parameters for saving time-period settings (class mode, alarms, sleep time): watch and user IDs
 * plus one WatchConfig2 object.
 */
package com.alvero.tm.request;

import com.alvero.tm.bean.WatchConfig2;

/**
 * 保存时段类设置 (上课模式, 闹钟, 睡眠时间)
 */
public class SaveConfig2Request extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private WatchConfig2 para;

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPara(WatchConfig2 para) {
		this.para = para;
	}
}
