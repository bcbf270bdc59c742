/*
 * Upload result that adds only url to the common status and msg fields.
 */
package com.alvero.tm.response;

/**
 * 上传图片的结果: url 为图片在服务器上的地址
 */
public class ImgUpResponse extends Response {
	private String url;

	public String getUrl() {
		return url;
	}
}
