/*
 * Static entry points that start the SDK's network tasks: each call builds a new task from its
 * listener and parameters and runs it against the given URL, and the private constructor blocks
 * instances.
 */
package com.jaltalor.sdk.net;

import android.content.Context;

import com.jaltalor.sdk.JaltalorServiceListener;
import com.jaltalor.sdk.UploadUserInfoListener;

import java.util.Map;

/**
 * 发起SDK的网络请求
 *
 * @hide
 */
public class RequestManager {

    private RequestManager() {
    }

    /**
     * SDK初始化（登录）
     */
    public static void initJaltalorSdk(JaltalorServiceListener listener, Map<String, String> params,
                                       String url, Context context) {
        new JaltalorSdkInitTask(listener, params, context).execute(url);
    }

    /**
     * 上传用户信息
     */
    public static void uploadUserInfo(UploadUserInfoListener listener, Map<String, String> params, String url) {
        new UploadUserInfoTask(listener, params).execute(url);
    }
}
