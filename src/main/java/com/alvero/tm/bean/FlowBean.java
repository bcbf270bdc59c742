/*
 * Plain mutable holder for one message row on the bill and data page: who sent it, its text, an
 * icon, and a type string telling sent from received. No field is checked or given a default, so
 * each starts as null.
 */
package com.alvero.tm.bean;

/**
 * 话费流量页面的一条消息: type "0" 为自己发出的查询, "1" 为收到的结果
 */
public class FlowBean {
	private String type;
	private String name;
	private String msg;
	private String icon;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}
}
