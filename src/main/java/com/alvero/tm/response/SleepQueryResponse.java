package com.alvero.tm.response;

import com.alvero.tm.bean.Para;

import java.util.List;

public class SleepQueryResponse extends Response {
    /**
     * Para here is the bean type imported from com.alvero.tm.bean.
     */
    private List<Para> para;

    public void setPara(List<Para> para) {
        this.para = para;
    }

    public List<Para> getPara() {
        return para;
    }
}
