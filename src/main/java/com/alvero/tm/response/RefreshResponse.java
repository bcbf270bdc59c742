/*
 * Response that pairs two objects from one refresh: watchInfo with the Watch details and watchposi
 * with its Watchposi location, each null until set by its own setter.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.Watch;
import com.alvero.tm.bean.Watchposi;

public class RefreshResponse extends com.alvero.tm.response.Response{
    // 手表信息
    private Watch watchInfo;
    // 手表位置信息
    private Watchposi watchposi;

    public Watch getWatchInfo() {
        return watchInfo;
    }

    public void setWatchInfo(Watch watchInfo) {
        this.watchInfo = watchInfo;
    }

    public Watchposi getWatchposi() {
        return watchposi;
    }

    public void setWatchposi(Watchposi watchposi) {
        this.watchposi = watchposi;
    }
}
