/*
 * Parses the push connection parameters Uid, IP and Port from a JSON reply.
 */
package com.jaltalor.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送登录返回的推送连接参数：{"Uid":"..","IP":"..","Port":8000}
 */
public class PushParamResult {

    private String uid;
    private String ip;
    private int port;

    /**
     * @return 解析失败为null
     */
    public static PushParamResult parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PushParamResult result = new PushParamResult();
            // Uid is optional and becomes an empty string; IP and Port use getString and getInt,
            // so a missing IP or a non-numeric Port throws and parse returns null.
            result.uid = object.optString("Uid");
            result.ip = object.getString("IP");
            result.port = object.getInt("Port");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getIP() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
