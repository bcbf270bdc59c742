/*
 * Parses the SDK init reply into status, message and an optional nested entity holding url, id,
 * token and pushUrl, reusing BaseResult's protected fields.
 */
package com.jaltalor.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化接口返回：{"status":"true","message":"..","result":{"url","id","token","pushUrl"}}
 */
public class InitResult extends BaseResult {

    /**
     * Null when the reply has no result key or its value is not a JSON object, so callers must
     * check before use.
     */
    private ResultEntity result;

    /**
     * @return 解析失败为null
     */
    public static InitResult parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            InitResult initResult = new InitResult();
            initResult.status = object.optString("status");
            initResult.message = object.optString("message");
            // optJSONObject returns null rather than throwing, so a wrong type here does not fail
            // the whole parse; status and message are still kept.
            JSONObject resultObject = object.optJSONObject("result");
            if (resultObject != null) {
                ResultEntity entity = new ResultEntity();
                // Each missing inner key yields an empty string, not null.
                entity.url = resultObject.optString("url");
                entity.id = resultObject.optString("id");
                entity.token = resultObject.optString("token");
                entity.pushUrl = resultObject.optString("pushUrl");
                initResult.result = entity;
            }
            return initResult;
        } catch (JSONException e) {
            return null;
        }
    }

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private String url;
        private String id;
        private String token;
        private String pushUrl;

        public String getUrl() {
            return url;
        }

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getPushUrl() {
            return pushUrl;
        }
    }
}
