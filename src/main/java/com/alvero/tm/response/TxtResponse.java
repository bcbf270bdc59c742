/*
 * Holds one TxtPara bean on top of Response via setPara and getPara.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.TxtPara;

public class TxtResponse extends Response {
    private TxtPara para;

    public void setPara(TxtPara para) {
        this.para = para;
    }

    public TxtPara getPara() {
        return para;
    }
}
