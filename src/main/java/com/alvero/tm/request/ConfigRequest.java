/*
 * Adds four strings, num, pg, isonline and fl, to what CommRequest carries; each has a setter,
 * only isonline has a getter, and any left unset stays null.
 */
package com.alvero.tm.request;

/**
 * 通用的交互参数是一样的
 */
public class ConfigRequest extends CommRequest {

	private String num;

	private String pg;

    private String isonline;

	private String fl;

	public void setFl(String fl) {
		this.fl = fl;
	}

    public String getIsonline() {
        return isonline;
    }

    public void setIsonline(String isonline) {
        this.isonline = isonline;
    }


    public void setPg(String pg) {
		this.pg = pg;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
