package com.alvero.tm.response;

/**
 * 获取/校验短信验证码的结果
 */
public class GetSmsResponse extends Response {
}
