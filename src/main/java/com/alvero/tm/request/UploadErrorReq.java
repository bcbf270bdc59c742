/*
 * Carries an error-upload report of five set-only strings; it does not extend Request, so no os
 * field is filled automatically, and each field stays null until its setter runs.
 */
package com.alvero.tm.request;

public class UploadErrorReq {
	private String client;         //APP请求类型 	 android
	private String dt;             //APP名称 	 多语手表
	private String kw;             //当前登录手表使用手机号码 	手表
	private String file;           //错误文件名 	 kiwiapp.zip
	private String fl;             //游戏手表使用二级功能名称 	 聊天

	public void setClient(String client){
		this.client = client;
	}

	public void setDt(String dt){
		this.dt = dt;
	}

	public void setKw(String kw){
		this.kw = kw;
	}

	public void setFile(String file){
		this.file = file;
	}

	public void setFl(String fl){
		this.fl = fl;
	}
}
