// Stand-in for Umeng push SDK's com.umeng.message.UTrack: reports what the user did with a notification. Umeng's
// statistics server can't be had, so the reports are only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final String TAG = "UTrack";
    private static UTrack instance;

    private boolean clearPrevMessage;

    private UTrack() {
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public void setClearPrevMessage(boolean clear) {
        clearPrevMessage = clear;
    }

    public void trackMsgClick(UMessage msg) {
        Log.i(TAG, "click " + describe(msg));
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.i(TAG, "dismissed " + describe(msg));
    }

    private String describe(UMessage msg) {
        return (msg == null ? "null" : msg.msg_id + " " + msg.title) + (clearPrevMessage ? " (clear previous)" : "");
    }
}
