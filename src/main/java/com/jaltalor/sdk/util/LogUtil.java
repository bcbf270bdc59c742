/*
 * Writes error-level log lines under one fixed tag, printing a null message as the text null.
 */
package com.jaltalor.sdk.util;

import android.util.Log;

/**
 * SDK日志
 */
public class LogUtil {

    private static final String TAG = "JaltalorSdk";

    public static void e(String msg) {
        Log.e(TAG, msg == null ? "null" : msg);
    }
}
