/*
 * Parameters for checking for a new app version: the current version string and the language.
 */
package com.alvero.tm.request;

/**
 * 检查新版本
 */
public class UpdateRequest extends Request {
	private String appVer;//当前版本号
	private String language;//语言

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
