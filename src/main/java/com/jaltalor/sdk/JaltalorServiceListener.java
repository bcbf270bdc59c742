package com.jaltalor.sdk;

/**
 * SDK初始化回调
 */
public interface JaltalorServiceListener {

    /**
     * @param webUrl 资讯页面地址
     * @param uid    用户id
     * @param token  令牌
     */
    void onSuccess(String webUrl, String uid, String token);

    /**
     * @param message 错误信息
     * @param code    错误码：0 返回为空，2 数据不全，3 服务器连接错误，4 校验失败
     */
    void onError(String message, int code);
}
