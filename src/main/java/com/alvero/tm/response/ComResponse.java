package com.alvero.tm.response;

/**
 * 通用返回: status, msg 以及 re
 */
public class ComResponse extends Response {
	private String re;

	public String getRe() {
		return re;
	}
}
