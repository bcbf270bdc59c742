/*
 * Parameters for fetching payment data for an order: watch ID, user ID, the order ID, and fl
 * choosing Alipay ("0") or WeChat ("1").
 */
package com.alvero.tm.request;

/**
 * 支付参数
 */
public class PayInfoRequest extends Request {
	private String imei;//手表ID
	private String uid;//用户唯一ID
	private String fl;//"0" 支付宝, "1" 微信
	private String ddid;//订单ID

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setFl(String fl) {
		this.fl = fl;
	}

	public void setDdid(String ddid) {
		this.ddid = ddid;
	}
}
