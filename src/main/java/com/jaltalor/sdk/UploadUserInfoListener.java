/*
 * Callback pair for the user-info upload; success and failure both carry a message and a status
 * string.
 */
package com.jaltalor.sdk;

/**
 * 上传用户信息回调
 */
public interface UploadUserInfoListener {

    void onSuccess(String message, String status);

    void onError(String message, String status);
}
