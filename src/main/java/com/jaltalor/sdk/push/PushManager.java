/*
 * Registers the device for push. It posts the app's push key, the uid (sent both as SUid and as
 * the device token) and the OS name to the app_login path of the given host, or of a default host
 * when none is given. A non-empty reply is parsed into PushParamResult. Its uid, IP and port are
 * saved through Utils, and then TianjiPushService is started with startPush set to true.
 */
package com.jaltalor.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltalor.sdk.model.PushParamResult;
import com.jaltalor.sdk.net.HttpClientUtils;
import com.jaltalor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    /**
     * 方法说明:推送初始化
     * @param url
     * @param uid
     * @param context
     */
    public static void init(String url, final String uid, final Context context){
        final String key = Utils.getApplicationMetaData(context,"JALTALOR_PUSH_KEY");
        // Returns with no request when the uid, the context or the meta-data push key is missing.
        if (TextUtils.isEmpty(uid) || context == null || TextUtils.isEmpty(key)){
            return;
        }
        String host = "http://203.0.113.13:8092";
        if (!TextUtils.isEmpty(url)) {
            host = url;
        }

        String orderUrl = host + "/mpa/app_login";
        Map<String, String> xml = new HashMap<>();
        xml.put("Key", key);
        xml.put("SUid",uid);
        xml.put("OS", "android");
        // The length is sent as text; for example, a uid of "10086" gives "5".
        xml.put("DeviceTokenLength", uid.length() + "");
        xml.put("DeviceToken", uid);

        HttpClientUtils.getInstance().post(orderUrl, xml, false, new HttpClientUtils.RequestListener() {
            @Override
            public void onSuccess(String response, String url) {
                if (!TextUtils.isEmpty(response)) {
                    PushParamResult pushParamResult = PushParamResult.parse(response);
                    if (pushParamResult != null) {
                        if (context != null) {
                            Utils.savePushInfo(context,pushParamResult.getUid(), pushParamResult.getIP(), pushParamResult.getPort());
                            Intent intents = new Intent();
                            intents.setClass(context, TianjiPushService.class);
                            intents.putExtra("startPush", true);
                            context.startService(intents);
                        }
                    }
                }
            }

            // Nothing is done on error, so no push service is started and no retry is made.
            @Override
            public void onError(String error, String url) {
            }
        });
    }
}
