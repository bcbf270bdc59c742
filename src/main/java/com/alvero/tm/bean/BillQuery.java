/*
 * One read-only bill or data-usage record: its text and when it was recorded.
 */
package com.alvero.tm.bean;

/**
 * 话费/流量消费记录的一条
 */
public class BillQuery {
	private String content;// 记录内容
	private String msgdate;// 记录时间

	public String getContent() {
		return content;
	}

	public String getMsgdate() {
		return msgdate;
	}
}
