package com.alvero.tm.bean;

/**
 * 手表的一项设置: cfgkey 为设置名 (如 "SWBJ"), cfgvalue 为值
 */
public class WatchConfig {
	private String cfgkey;
	private String cfgvalue;

	public String getCfgkey() {
		return cfgkey;
	}

	public String getCfgvalue() {
		return cfgvalue;
	}
}
