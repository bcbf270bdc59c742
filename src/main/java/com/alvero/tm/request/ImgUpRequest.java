package com.alvero.tm.request;

/**
 * 上传图片: img 为图片文件内容的 Base64
 */
public class ImgUpRequest extends Request {
	private String uid;//用户唯一ID

	private String img;//图片内容 (Base64)

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
