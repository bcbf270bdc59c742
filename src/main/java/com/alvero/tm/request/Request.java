/*
 * Base request that records the device system version in os when constructed.
 */
package com.alvero.tm.request;

import com.alvero.tm.utils.CommomUtils;

public class Request {
	private String os;// 操作系统

    /**
     * Each subclass constructor calls this one implicitly, so os is set before any setter runs.
     */
    public Request() {
        os = CommomUtils.getSystemVersion();
    }
}
