/*
 * Holds a list of WatchConfig beans in the para field, set and read through setPara and getPara.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.WatchConfig;

import java.util.List;

public class WatchConfigResponse extends Response {
    private List<WatchConfig> para;

    public void setPara(List<WatchConfig> para) {
        this.para = para;
    }

    public List<WatchConfig> getPara() {
        return this.para;
    }
}
