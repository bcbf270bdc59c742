package com.alvero.tm.control;

import com.alvero.tm.config.UrlConfig;

import java.io.File;

/**
 * 崩溃日志
 */
public class CrashHandler {

    /**
     * 崩溃日志存放的文件夹，与语音图片目录（UrlConfig.PATH）同级的 crash，以 "/" 结尾
     */
    public static final String PATH = new File(UrlConfig.PATH).getParent() + "/crash/";
}
