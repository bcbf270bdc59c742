package com.alvero.tm.response;

/**
 * 绑定用户
 */
public class BindUserResponse extends Response{
}
