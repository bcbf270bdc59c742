/*
 * Response carrying one Watch object in para, null until setPara runs.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.Watch;

public class RefreshCurrentResponse extends Response {

    private Watch para;

    public void setPara(Watch para) {
        this.para = para;
    }


    public Watch getPara() {
        return para;
    }

}
