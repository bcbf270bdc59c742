package com.alvero.tm.utils;

import java.io.File;

/**
 * 删除文件夹
 */
public class DeleteFileUtil {

    /**
     * 删除文件夹及其中所有文件
     *
     * @param dir 文件夹路径
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    flag = deleteDirectory(file.getAbsolutePath()) && flag;
                } else {
                    flag = file.delete() && flag;
                }
            }
        }
        return dirFile.delete() && flag;
    }
}
