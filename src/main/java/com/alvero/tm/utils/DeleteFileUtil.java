/*
 * Empties a directory recursively but keeps the directory itself, and reports whether every entry
 * was removed.
 */
package com.alvero.tm.utils;

import java.io.File;

/**
 * 清空文件夹
 */
public class DeleteFileUtil {

    /**
     * 删除文件夹中所有文件（文件夹本身保留，之后的语音、图片和日志还写在这里）
     *
     * @param dir 文件夹路径
     * @return 是否删除成功
     */
    public static boolean deleteDirectory(String dir) {
        File dirFile = new File(dir);
        // A missing path or a plain file gives false without deleting anything.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // A subdirectory is emptied first, since File.delete removes only empty
                    // directories. flag is tested last so an earlier failure never skips later
                    // deletions.
                    flag = deleteDirectory(file.getAbsolutePath()) && file.delete() && flag;
                } else {
                    flag = file.delete() && flag;
                }
            }
        }
        return flag;
    }
}
