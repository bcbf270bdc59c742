/*
 * Builds the SDK request URLs and the token that signs them. Both URL builders read the app secret
 * from manifest meta-data and call getSign. getSign joins the secret, the package name, the app
 * signature from Utils.getSign, the parameter values in key order and a millisecond timestamp. It
 * hashes that string with MD5 and appends the same timestamp in clear. JaltalorApi fills the maps
 * that get signed using the PARAM_ key names defined here.
 */
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.net.Uri;

import com.jaltalor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 类说明:url相关
 */
public class StringConfig {
    /**
     * sdk登录初始化url
     */
    public static final String SDK_INIT_URL = "http://api.sdk-service.example/service/auth/login/1.1/";

    /**
     * 上传用户身份信息url
     */
    public static final String UPLOAD_USERINFO_BASE_URL = "http://api.sdk-service.example/service/user/update/";


    /**
     * 版本号
     */
    public static final String VERSION = "1.1";

    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_APPUID = "appUid";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_APPTYPE = "appType";
    public static final String PARAM_MODEL = "pmodel";
    public static final String PARAM_APPID = "appId";

    public static final String APPTYPE = "1";

    //推送业务相关（接入我们推送请勿删除）
    public static final int PUSH_KEY = 106939838;

    /**
     * 获取SDK初始化url
     *
     * @param appId
     * @return
     */
    public static String getInitUrl(Map<String, String> params, Context context, String appId) {
        String appSecret = Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET");
        StringBuilder sb = new StringBuilder(SDK_INIT_URL);
        // The init URL is the base plus appId as a path segment, with the token as its only query
        // parameter.
        sb.append(appId);
        sb.append("?");
        sb.append("token=");
        sb.append(getSign(appSecret, context.getPackageName(), Utils.getSign(context), params));
        return sb.toString();
    }


    /**
     * 获取上传用户身份信息url
     *
     * @param appId  appID
     * @param userId 用户的唯一标识（用户名/ID/手机号等）
     * @return 上传用户身份信息url
     */
    public static String getUploadUserInfoUrl(Map<String, String> params, Context context, String userId, String appId) {

        // Added before signing so "app" is among the hashed values, and repeated in the query
        // string so the server sees the value it checks; this also changes the caller's map.
        params.put("rfrom","app");

        String appSecret = Utils.getApplicationMetaData(context, "JALTALOR_APP_SECRET");
        StringBuilder sb = new StringBuilder(UPLOAD_USERINFO_BASE_URL);
        sb.append(VERSION);
        sb.append("/");
        sb.append(appId);
        sb.append("/");
        // Uri.encode percent-escapes characters such as '/' or '@', so a user id like a phone
        // number or email stays one path segment.
        sb.append(Uri.encode(userId));
        sb.append("?");
        sb.append("token=");
        sb.append(getSign(appSecret, context.getPackageName(), Utils.getSign(context), params));
        sb.append("&rfrom=");
        sb.append("app");
        return sb.toString();
    }

    //送出二元組token
    //token=md5(appSecret+appPackage+appSign+paramValue+timestamp)+timestamp，例：md5(<APP_SECRET>+com.apk.demo+<APP_SIGN>+1234567+1462428574000)+1462428574000
    private static String getSign(String appSecret, String appPackage, String appSign, Map<String, String> map) {
        // One timestamp is used both inside the hash and after it, so the receiver can recompute
        // the hash. The first 32 characters are the MD5 hex and the rest is the time in
        // milliseconds.
        String timeTamp = System.currentTimeMillis() + "";
        StringBuilder sb = new StringBuilder();
        sb.append(appSecret)
                .append(appPackage)
                .append(appSign)
                .append(mapToString(map))
                .append(timeTamp);
        return toMD5(sb.toString()).toLowerCase() + timeTamp;
    }

    private static String toMD5(String tokenStr) {
        String strMD5 = "";
        if (tokenStr != null) {
            try {
                // UTF-8 is always available on Java, so the catch is not expected to run; a null
                // input yields an empty string.
                byte[] data = tokenStr.getBytes("UTF-8");
                strMD5 = encrypt(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return strMD5;
    }

    private static synchronized String encrypt(byte[] data) {
        String m = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte b[] = md5.digest();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                byte byte0 = b[i];
                // & binds tighter than |, so the byte is masked to 0..255 and then ORed with
                // 0xFFFFFF00, giving eight hex digits whose last two are the byte. For example,
                // 0x0A becomes ffffff0a, and substring(6) keeps "0a" with its leading zero.
                sb.append(Integer.toHexString(0xFF & byte0 | 0xFFFFFF00).substring(6));
            }
            m = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return m;
    }


    public static String crypt(byte[] data) {
        int i;
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] digest = messageDigest.digest();
            for (i = 0; i < digest.length; i++) {
                // Produces the same two-digit hex as encrypt by adding the leading zero by hand
                // for values under 0x10.
                if ((digest[i] & 0xFF) < 0x10)
                    sb.append("0" + Integer.toHexString(digest[i] & 0xFF));
                else
                    sb.append(Integer.toHexString(digest[i] & 0xFF));
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return sb.toString();
    }

    /**
     * 将Map集合转化为String
     *
     * @param map 要转化的Map集合
     * @return String
     */
    private static String mapToString(Map<String, String> map) {
        // Keys are sorted by String.compareTo, which is case-sensitive and goes by char code. For
        // example, appId, rfrom, uid, userInfo and version sort in that order.
        Map<String, String> sortMap = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });

        sortMap.putAll(map);

        String mapAsString = "";
        for (Map.Entry<String, String> entry : sortMap.entrySet()) {
            // Only values are joined, with no separator and no keys, so the token depends on key
            // order and values alone.
            mapAsString += (String) entry.getValue();
        }

        return mapAsString;
    }

}
