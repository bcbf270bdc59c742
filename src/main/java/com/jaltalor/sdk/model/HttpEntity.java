/*
 * Plain holder pairing an HTTP status code with the response body text; the setters store values
 * as given, with no checks.
 */
package com.jaltalor.sdk.model;

/**
 * 网络请求结果：状态码和返回内容
 */
public class HttpEntity {

    private int statusCode;
    private String content;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
