/*
 * Parses the common status/message reply with org.json; parse returns null for null or malformed
 * input, and absent keys become empty strings through optString.
 */
package com.jaltalor.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回：{"status":"true","message":".."}
 */
public class BaseResult {

    /**
     * Protected so InitResult can fill them in its own parse.
     */
    protected String status;
    protected String message;

    /**
     * @return 解析失败为null
     */
    public static BaseResult parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            BaseResult result = new BaseResult();
            result.status = object.optString("status");
            result.message = object.optString("message");
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
