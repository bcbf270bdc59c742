package com.alvero.tm.request;

/**
 * 微信登录: 登录参数 (mobile 为用户的手机号) 加上微信授权得到的 code
 */
public class WxLoginRequest extends LoginRequest {
	private String code;//微信授权 code

	public void setCode(String code) {
		this.code = code;
	}
}
