/*
 * Resolves the local message-file directory once, when the class loads, into the PATH constant.
 */
package com.alvero.tm.config;

import android.content.Context;
import android.os.Environment;

import com.alvero.tm.control.AppApplication;

import java.io.File;

/**
 * 本地文件目录
 */
public class UrlConfig {

	/**
	 * 语音和图片文件的目录, 以 "/" 结尾: 应用的外部文件目录下的 msg, 没有外部存储时用应用的 files 目录
	 */
	public static final String PATH = initPath();

	private static String initPath() {
		File dir = null;
		// If the application instance is not available yet, a fixed folder under shared external
		// storage is used instead.
		Context context = AppApplication.get();
		if (context != null) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dir = context.getExternalFilesDir("msg");
			}
			if (dir == null) {
				dir = new File(context.getFilesDir(), "msg");
			}
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), "xiaoqi/msg");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing "/" lets callers append a file name directly, as PATH + fileName.
		return dir.getAbsolutePath() + "/";
	}
}
