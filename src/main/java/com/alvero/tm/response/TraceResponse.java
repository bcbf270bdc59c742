/*
 * Carries a list of PonintInfo beans on top of Response, plus a Para holding three strings named
 * pre, nex and cur. Each of these has its own getter and setter.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.PonintInfo;

import java.util.List;

public class TraceResponse extends Response {
    /**
     * The field keeps its capitalized name, while its accessors are setPosiquery and getPosiquery.
     */
    private List<PonintInfo> Posiquery;
    private Para para;

    public void setPosiquery(List<PonintInfo> posiquery) {
        this.Posiquery = posiquery;
    }

    public List<PonintInfo> getPosiquery() {
        return this.Posiquery;
    }

    public void setPara(Para para) {
        this.para = para;
    }

    public Para getPara() {
        return para;
    }

    /**
     * As a non-static inner class, Para can only be created through an enclosing TraceResponse
     * instance.
     */
    public class Para {
        private String pre;

        public void setPre(String pre) {
            this.pre = pre;
        }

        public String getPre() {
            return pre;
        }

        private String nex;

        public void setNex(String nex) {
            this.nex = nex;
        }

        public String getNex() {
            return nex;
        }

        private String cur;

        public void setCur(String cur) {
            this.cur = cur;
        }

        public String getCur() {
            return cur;
        }

    }

}
