/*
 * Carries one image ID, imgid, plus the os field that Request's constructor fills.
 */
package com.alvero.tm.request;

public class ImgRequest extends Request{
	private String imgid;

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}
	
	
}
