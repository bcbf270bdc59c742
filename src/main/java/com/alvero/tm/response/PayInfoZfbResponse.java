/*
 * Response carrying one PayInfoZfb payment object in para, null until setPara runs.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.PayInfoZfb;

public class PayInfoZfbResponse extends Response{

    private PayInfoZfb para;


    public PayInfoZfb getPara() {
        return para;
    }

    public void setPara(PayInfoZfb para) {
        this.para = para;
    }
}
