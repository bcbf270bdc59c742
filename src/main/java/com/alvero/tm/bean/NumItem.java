/*
 * One selectable phone number with its tariff and plan ID, all read-only strings.
 */
package com.alvero.tm.bean;

/**
 * 靓号列表中的一个号码
 */
public class NumItem {
	private String num;// 号码
	private String zf;// 资费
	private String tcid;// 套餐ID

	public String getNum() {
		return num;
	}

	public String getZf() {
		return zf;
	}

	public String getTcid() {
		return tcid;
	}
}
