/*
 * Parameters for submitting a support question: user ID, problem description, contact phone and
 * contact person, each a string set by its setter.
 */
package com.alvero.tm.request;

/**
 * 客服问题提交
 */
public class ServiceRequest extends Request {
	private String uid;//用户唯一ID
	private String wtms;//问题描述
	private String lxdh;//联系电话
	private String lxr;//联系人

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setWtms(String wtms) {
		this.wtms = wtms;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}

	public void setLxr(String lxr) {
		this.lxr = lxr;
	}
}
