/*
 * Extends Response with five package-private fields, each exposed through a getter and setter: an
 * int appVer and four strings named upt, must, downUrl and txt.
 */
package com.alvero.tm.response;

public class UpdateResponse extends Response {
    /**
     * appVer is the only numeric field, so it reads 0 when it was never set, while the string
     * fields read null.
     */
    int appVer;
    String upt;
    String must;
    String downUrl;
    String txt;

    public int getAppVer() {
        return appVer;
    }

    public void setAppVer(int appVer) {
        this.appVer = appVer;
    }

    public String getUpt() {
        return upt;
    }

    public void setUpt(String upt) {
        this.upt = upt;
    }

    public String getMust() {
        return must;
    }

    public void setMust(String must) {
        this.must = must;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
