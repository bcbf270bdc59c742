/*
 * Static helpers the SDK uses for manifest meta-data, device and app identity, and the push
 * address. The SP_PUSH keys are shared with TianjiPushService, which reads what savePushInfo
 * writes.
 */
package com.jaltalor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * SDK工具：清单配置、设备信息、应用签名、推送地址
 */
public class Utils {

    /**
     * 推送地址保存的位置
     */
    public static final String SP_PUSH = "jaltalor_push";
    /**
     * Keys inside the SP_PUSH preferences; renaming any of them breaks the push service's lookup.
     */
    public static final String SP_PUSH_UID = "uid";
    public static final String SP_PUSH_IP = "ip";
    public static final String SP_PUSH_PORT = "port";

    /**
     * 清单文件application下的meta-data
     *
     * @return 没有配置时为""
     */
    public static String getApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Any value type is accepted and turned into text with String.valueOf, so an integer
            // entry comes back as its decimal digits.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("meta-data " + key + " " + e);
        }
        return "";
    }

    /**
     * 设备IMEI，无权限读取时用ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Can throw SecurityException without the phone-state permission; that case and an
                // empty result both fall through to ANDROID_ID.
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            LogUtil.e("imei " + e);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never null: the caller gets an empty string when both sources fail.
        return imei == null ? "" : imei;
    }

    /**
     * 手机型号
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 应用签名
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // Only the first signature is used, in the text form from toCharsString; a package
                // with no signatures yields an empty string.
                return info.signatures[0].toCharsString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sign " + e);
        }
        return "";
    }

    /**
     * 保存推送连接地址
     */
    public static void savePushInfo(Context context, String uid, String ip, int port) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_PUSH, Context.MODE_PRIVATE).edit();
        editor.putString(SP_PUSH_UID, uid);
        editor.putString(SP_PUSH_IP, ip);
        editor.putInt(SP_PUSH_PORT, port);
        // apply writes asynchronously, so the values are visible in memory right away but may
        // reach disk later.
        editor.apply();
    }
}
