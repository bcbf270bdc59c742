/*
 * Result of binding a watch by scanning. para carries the status code that decides the next step,
 * plus the watch ID and a message.
 */
package com.alvero.tm.response;

/**
 * 扫码绑定手表的结果: para.status "100" 绑定成功, "5101" 首次绑定需填宝贝信息, "5100" 等待管理员同意
 */
public class BindImeiResponse extends Response {
	private Para para;

	public Para getPara() {
		return para;
	}

	public static class Para {
		private String status;
		private String imei;
		private String msg;

		public String getStatus() {
			return status;
		}

		public String getImei() {
			return imei;
		}

		public String getMsg() {
			return msg;
		}
	}
}
