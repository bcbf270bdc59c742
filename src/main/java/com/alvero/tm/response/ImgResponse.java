/*
 * Response carrying a list of ImgBean entries in para, null until setPara runs.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.ImgBean;

import java.util.List;

public class ImgResponse extends Response {
	
	private List<ImgBean> para;
	public void setPara(List<ImgBean> para) {
		this.para = para;
	}
	
	public List<ImgBean> getPara() {
		return para;
	}
}
