/*
 * Result of a bill and data-usage query: whether the watch is online, and a list of BillQuery
 * entries.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.BillQuery;

import java.util.List;

/**
 * 话费流量查询结果
 */
public class FlowResponse extends Response {
	private String isonline;// 手表是否在线, "0" 不在线

	private List<BillQuery> billQueryList;

	public String getIsonline() {
		return isonline;
	}

	public List<BillQuery> getBillQueryList() {
		return billQueryList;
	}
}
