/*
 * Parameters for fetching a text by its text ID.
 */
package com.alvero.tm.request;

/**
 * 获取文本
 */
public class TxtRequest extends Request {
	private String txtid;//文本ID

	public void setTxtid(String txtid) {
		this.txtid = txtid;
	}
}
