/*
 * Login result: besides the common status and msg, para carries the imei of the current watch.
 */
package com.alvero.tm.response;

/**
 * 登录结果: status "4100" 成功, "4102" 还没有绑定手表
 */
public class LoginResponse extends Response {
	private Para para;

	public Para getPara() {
		return para;
	}

	public static class Para {
		private String imei;// 当前手表ID

		public String getImei() {
			return imei;
		}
	}
}
