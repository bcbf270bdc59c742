package com.alvero.tm.provider;

import android.support.v4.content.FileProvider;

/**
 * 更新文件提供者
 */
public class InstallFileProvider extends FileProvider{
}
