/*
 * Receives a Umeng push and hands the unparsed "body" text to AppMsgSentUtils.sentPushMsg.
 */
package com.alvero.tm.appMsg.pushMsg;

import android.content.Context;
import android.content.Intent;

import com.alvero.tm.appMsg.AppMsgSentUtils;
import com.umeng.message.UmengMessageService;

import xufeng.android.generalframework.utils.HLog;

public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("body");
        HLog.d("TAG","=============");
        AppMsgSentUtils.init().sentPushMsg(context,message);

    }
}
