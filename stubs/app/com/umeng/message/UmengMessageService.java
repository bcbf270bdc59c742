// Stand-in for Umeng push SDK's com.umeng.message.UmengMessageService: the app's push service base. PushAgent hands
// each push to onMessage(context, intent) on the main thread, the push's JSON in the intent's extra "body".
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {

    public abstract void onMessage(Context context, Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
