/*
 * Response carrying one PayInfoWx payment object in para, null until setPara runs.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.PayInfoWx;

public class PayInfoWxResponse extends Response{
    private PayInfoWx para;

    public void setPara(PayInfoWx para) {
        this.para = para;
    }

    public PayInfoWx getPara() {
        return para;
    }
}
