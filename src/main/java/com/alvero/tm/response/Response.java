package com.alvero.tm.response;

/**
 * 服务器返回的公共部分: status 为 "0" 时成功, msg 为提示信息
 */
public class Response {
	private String status;

	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
