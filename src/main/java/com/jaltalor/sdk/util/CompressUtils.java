/*
 * Inflates a gzip byte array fully into memory and decodes it as UTF-8 text, returning null for
 * empty input or for data that fails to decompress.
 */
package com.jaltalor.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 解压缩（gzip）
 */
public class CompressUtils {

    /**
     * gzip数据解压为UTF-8字符串
     *
     * @return 数据为空或无法解压时为null
     */
    public static String strByteUnCompress(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Chunks of up to 1024 bytes are collected raw and decoded only at the end, so a
            // multi-byte character split across chunks still decodes correctly.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e("解压失败 " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
