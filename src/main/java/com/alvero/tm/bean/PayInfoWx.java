/*
 * Read-only order parameters for a WeChat Pay request: the app and merchant IDs, the prepay
 * session ID, a nonce, a timestamp and the signature, all kept as strings.
 */
package com.alvero.tm.bean;

/**
 * 微信支付下单参数
 */
public class PayInfoWx {
	private String appid;
	private String mch_id;// 商户号
	private String prepay_id;// 预支付交易会话ID
	private String nonce_str;
	private String timestamp;
	private String sign;

	public String getAppid() {
		return appid;
	}

	public String getMch_id() {
		return mch_id;
	}

	public String getPrepay_id() {
		return prepay_id;
	}

	public String getNonce_str() {
		return nonce_str;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
