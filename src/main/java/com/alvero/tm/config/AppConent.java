/*
 * Stores and reads five web-page URLs in the application's key-value preferences through
 * AppApplication.SpSave and SpGet, one fixed key per page. Each save overwrites the previous URL
 * for that key. Each getter returns whatever SpGet gives, including for a key that was never
 * saved.
 */
package com.alvero.tm.config;

import com.alvero.tm.control.AppApplication;

/**
 * 各个栏目的网页地址 (启动页从 menuGet 取得, 按 menuid 存下), 由显示这些网页的页面读取
 */
public class AppConent {

	/**
	 * These key strings are what gets persisted, so renaming one loses access to URLs already
	 * saved under the old key until they are saved again.
	 */
	private static final String SP_CHECK_NAME = "sp_url_check_name";// menuid checkAdmin, 快速实名认证
	private static final String SP_RELA_NAME = "sp_url_rela_name";// menuid checkNameProcess, 实名认证流程
	private static final String SP_ABOUT_US = "sp_url_about_us";// menuid meAboutUs, 关于
	private static final String SP_COMM_HELP = "sp_url_comm_help";// menuid meHelp, 常见问题
	private static final String SP_CUB_TITLE = "sp_url_cub_title";// menuid cubTitle

	public static void saveCheckName(String url) {
		AppApplication.get().SpSave(SP_CHECK_NAME, url);
	}

	public static String getCheckName() {
		return AppApplication.get().SpGet(SP_CHECK_NAME);
	}

	public static void saveRelaName(String url) {
		AppApplication.get().SpSave(SP_RELA_NAME, url);
	}

	public static String getRelaName() {
		return AppApplication.get().SpGet(SP_RELA_NAME);
	}

	public static void saveAboutUs(String url) {
		AppApplication.get().SpSave(SP_ABOUT_US, url);
	}

	public static String getAboutUs() {
		return AppApplication.get().SpGet(SP_ABOUT_US);
	}

	public static void saveCommHelp(String url) {
		AppApplication.get().SpSave(SP_COMM_HELP, url);
	}

	public static String getCommHelp() {
		return AppApplication.get().SpGet(SP_COMM_HELP);
	}

	public static void saveCubTitle(String url) {
		AppApplication.get().SpSave(SP_CUB_TITLE, url);
	}

	public static String getCubTitle() {
		return AppApplication.get().SpGet(SP_CUB_TITLE);
	}
}
