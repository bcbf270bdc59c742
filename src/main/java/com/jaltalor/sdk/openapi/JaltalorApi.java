/*
 * Static entry points of the SDK. init builds a device and app parameter map, signs it into a
 * login URL through StringConfig, and hands both to RequestManager with the config's listener;
 * uploadUserInfo does the same for a uid and a user-info string. In both paths the map is built
 * before the URL, because StringConfig hashes the map's values into the token. The same map then
 * goes to RequestManager. The app id comes from manifest meta-data when the caller supplies none.
 */
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaltalor.sdk.UploadUserInfoListener;
import com.jaltalor.sdk.net.RequestManager;
import com.jaltalor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明:SDK业务逻辑Api
 */
public class JaltalorApi {

    public static final String TAG = "JaltalorApi";

    private JaltalorApi() {
    }

    /**
     * 初始化  方法说明:
     *
     * @param context           上下文
     * @param jaltalorServiceConfig 服务配置类
     */
    public static void init(Context context, JaltalorServiceConfig jaltalorServiceConfig) {
        init(context, jaltalorServiceConfig, null);
    }

    @Deprecated
    public static void init(Context context, JaltalorServiceConfig jaltalorServiceConfig, String appId) {
        if (context == null || jaltalorServiceConfig == null) {
            Log.e(TAG, "Upload failed -- Necessary parameters  is not allowed to be empty!");
            return;
        }

        //检测初始化参数
        checkConfig(jaltalorServiceConfig);

        //如果传null或者长度为零，则使用清单文件里面配置的APP_ID
        if (TextUtils.isEmpty(appId)) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
            // meta-data app id.
            appId = Utils.getApplicationMetaData(context,"JALTALOR_APP_ID");
        }

        // The application context, not the context passed in, is used for every downstream call.
        Map<String, String> params = getSdkInitParams(jaltalorServiceConfig.getAppUid(),
                jaltalorServiceConfig.getLocation(), context.getApplicationContext(), appId);
        String urlPath = StringConfig.getInitUrl(params, context.getApplicationContext(), appId);
        RequestManager.initJaltalorSdk(jaltalorServiceConfig.getJaltalorServiceListener(), params, urlPath, context.getApplicationContext());
    }

    /**
     * 上传用户消息
     * 方法说明:
     *
     * @param context       上下文
     * @param uid                 用户id
     * @param userInfo            用户信息
     * @param uploadUserInfoListener 回调
     */
    public static void uploadUserInfo(Context context, String uid, String userInfo, UploadUserInfoListener uploadUserInfoListener) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(userInfo) || context == null) {
            Log.e(TAG, "Upload failed -- Necessary parameters  is not allowed to be empty!");
            return;
        }
        //从清单文件获取APP_ID
        String appId = Utils.getApplicationMetaData(context,"JALTALOR_APP_ID");
        // Unlike init, this path sends no IMEI, model or location. getUploadUserInfoUrl adds rfrom
        // to this same map, so the map RequestManager receives carries it too.
        Map<String, String> params = getUploadUserInfoParams(uid, userInfo, appId);
        String urlPath = StringConfig.getUploadUserInfoUrl(params, context, uid, appId);
        RequestManager.uploadUserInfo(uploadUserInfoListener, params, urlPath);
    }

    private static void checkConfig(JaltalorServiceConfig jaltalorServiceConfig) {

        // checkConfig only writes to the log and returns nothing, so init continues in every case.
        if (jaltalorServiceConfig.getJaltalorServiceListener() == null) {
            Log.e(TAG, "SDK initialization failed -- Necessary parameters  is not allowed to be empty!");
            return;
        }
        if (TextUtils.isEmpty(jaltalorServiceConfig.getLocation())) {
            Log.e(TAG, "位置信息参数为空值---传递位置信息参数有利于为您提供更精准的推荐服务------");
        }
    }

    /**
     * 获取上传用户信息参数
     *
     * @param uid    用户id
     * @param userInfo 用户信息
     * @param appId
     * @return 上传用户信息参数Map
     */
    private static Map<String, String> getUploadUserInfoParams(String uid, String userInfo, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put(StringConfig.PARAM_APPID, appId);
        params.put(StringConfig.PARAM_VERSION, StringConfig.VERSION);
        params.put("uid", uid);
        params.put("userInfo", userInfo);
        return params;
    }

    /**
     * 获取SDK初始化参数
     *
     * @param appUid   用户id
     * @param location 位置
     * @param appId
     * @return SDK初始化参数Map
     */
    private static Map<String, String> getSdkInitParams(String appUid, String location, Context context, String appId) {
        Map<String, String> params = new HashMap<>();
        // A missing appUid or location becomes an empty string, so the value concatenation in
        // StringConfig adds nothing for it.
        params.put(StringConfig.PARAM_APPUID, TextUtils.isEmpty(appUid) ? "" : appUid);
        params.put(StringConfig.PARAM_LOCATION, TextUtils.isEmpty(location) ? "" : location);
        params.put(StringConfig.PARAM_VERSION, StringConfig.VERSION);
        params.put(StringConfig.PARAM_IMEI, Utils.getImei(context));
        params.put(StringConfig.PARAM_APPTYPE, StringConfig.APPTYPE);
        params.put(StringConfig.PARAM_MODEL, Utils.getPhoneModel());
        params.put(StringConfig.PARAM_APPID, appId);
        return params;
    }
}
