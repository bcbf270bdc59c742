/*
 * Builds binary socket requests for login, voice upload and heartbeat. Each request's JSON is
 * encoded as UTF-8 and wrapped by getRequestBytes in an 11-byte header, followed by the JSON and
 * any voice bytes. The public *Data methods pick the type byte: 0 for login and heartbeat, 1 for
 * voice. The JSON builders pass user values through escape.
 */
package com.alvero.tm.appMsg.socketMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

import xufeng.android.generalframework.utils.HLog;

public class SocketUtils {

    /**
     * Layout: bytes 0-2 are a fixed marker and 3-6 hold JSON plus voice plus 4, big-endian. Byte 7
     * stays zero, byte 8 is the type and 9-10 hold the JSON length, big-endian. For 100 JSON bytes
     * and no voice, the array is 111 bytes, with 00 00 00 68 at 3-6 and 00 64 at 9-10.
     */
    private static byte[] getRequestBytes(byte[] jsonStr, byte[] voice, byte type) {

        int voiceLength = 0;
        if (voice != null && voice.length > 0) {
            voiceLength = voice.length;
        }
        HLog.d("TAG", "BytEncode:->voiceLength:" + voiceLength + "-->type:" + type);

        int size = 11 + jsonStr.length + voiceLength;
        byte[] byteRes = new byte[size];
        byteRes[0] = (byte) (0x42 & 0xFF);
        byteRes[1] = (byte) (0x59 & 0xFF);
        byteRes[2] = (byte) (0x54 & 0xFF);
        int startPos = 0;

        byte[] totalLen = toByteArray(jsonStr.length + 4 + voiceLength, 4);   //total byte length except "len"
        // toByteArray yields the low byte first, so walking it backwards writes the most
        // significant byte first.
        for (int j = totalLen.length - 1; j >= 0; j--) {
            byteRes[startPos + 3] = totalLen[j];
            startPos++;
        }
        byteRes[8] = type;

        startPos = 0;
        byte[] jsonLen = toByteArray(jsonStr.length, 2);
        for (int j = jsonLen.length - 1; j >= 0; j--) {
            byteRes[startPos + 9] = jsonLen[j];
            startPos++;
        }


        for (int i = 0; i < jsonStr.length; i++) {
            byteRes[11 + i] = jsonStr[i];
        }
        // The voiceLength test keeps a null voice array from being read.
        for (int i = 0; voiceLength != 0 && i < voice.length; i++) {
            byteRes[11 + jsonStr.length + i] = voice[i];
        }

        return byteRes;
    }

    /**
     * Index i holds bits 8i to 8i+7. For example, 0x12345 with length 2 gives {0x45, 0x23}, so any
     * bits beyond the array length are dropped.
     */
    private static byte[] toByteArray(int iSource, int iArrayLen) {
        byte[] bLocalArr = new byte[iArrayLen];
        for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
            bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
        }
        return bLocalArr;
    }


    /**
     * Reads the whole file in 1000-byte chunks; a missing or unreadable file yields null, which
     * voiceData treats as no voice.
     */
    private static byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Concatenates the arrays in argument order; each element must be non-null because its length
     * is read.
     */
    public static byte[] mergeArray(byte[]... a) {
        int sum = 0, index = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i].length;
        }
        byte[] result = new byte[sum];

        for (int i = 0; i < a.length; i++) {
            int lengthOne = a[i].length;
            if (lengthOne == 0) {
                continue;
            }
            System.arraycopy(a[i], 0, result, index, lengthOne);
            index += lengthOne;
        }
        return result;
    }

    //转义字符串内容，使其可安全放入 JSON 字符串中
    private static String escape(String value) {
        // A null value makes the template print the text null inside its quotes.
        if (value == null) {
            return null;
        }
        // quote adds surrounding quotes and escapes quotes, backslashes and control characters;
        // the outer pair is cut because each template writes its own quotes.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private static String getLoginStr(String user, String pwd) {
        // Only user and pwd vary; every other field is fixed text.
        return "{\n" +
                "  \"id\" : 100,\n" +
                "  \"userID\" : \"" + escape(user) + "\",\n" +
                "  \"cmd\" : \"login\",\n" +
                "  \"para\" : {\n" +
                "    \"coopID\" : \"byt\",\n" +
                "    \"os\" : \"android\",\n" +
                "    \"pVer\" : \"Simulator\",\n" +
                "    \"sVer\" : \"1.2.5\",\n" +
                "    \"lang\" : \"cn\",\n" +
                "    \"setVer\" : \"1.2\",\n" +
                "    \"pwd\" : \"" + escape(pwd) + "\"\n" +
                "  }\n" +
                "}";
    }

    private static String getVoiceStr(String id, String user, String voiceLength, String duartion, String imei) {
        // multiData is written unquoted, so voiceLength must be numeric text; voiceData passes the
        // voice byte count or 0.
        return "{\n" +
                "  \"id\" : \"" + escape(id) + "\",\n" +
                "  \"userID\" : \"" + escape(user) + "\",\n" +
                "  \"cmd\" : \"audioUp\",\n" +
                "  \"multiData\" : [" + voiceLength + "],\n" +
                "  \"para\" : {\n" +
                "    \"second\" : \"" + escape(duartion) + "\",\n" +
                "    \"imei\" : \"" + escape(imei) + "\"\n" +
                "  }\n" +
                "}";
    }

    //发送心跳
    public static String getBeatStr(String user) {
        // The id is the fixed string " 103 ", spaces included.
        return "{\n" +
                "  \"id\" : \" 103 \",\n" +
                "  \"userID\" : \"" + escape(user) + "\",\n" +
                "  \"cmd\" : \"beat\"" +
                "}";
    }

    //登录 发送登录信息 注意jsonStr不能为空  cmd password user
    public static byte[] loginData(String user, String pwd) {
        byte[] jsonStr = null;
        byte[] voice = null;
        byte type = 0x0;
        try {
            // Every Java platform must support UTF-8, so this catch does not fire and jsonStr is
            // always set.
            jsonStr = getLoginStr(user, pwd).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return getRequestBytes(jsonStr, voice, type);
    }

    //语音
    public static byte[] voiceData(String id, String user, String filePath, String duartion, String imei) {
        byte[] jsonStr = null;
        byte[] voice = getBytes(filePath);
        byte type = 0x1;
        try {
            // The byte count is put into the JSON before the header is built, so the JSON and the
            // header agree on the voice size.
            jsonStr = getVoiceStr(id, user, (voice == null ? 0 : voice.length) + "", duartion, imei).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return getRequestBytes(jsonStr, voice, type);
    }

    //心跳
    public static byte[] beatData(String user) {
        byte[] jsonStr = null;
        byte[] voice = null;
        byte type = 0x0;
        try {
            jsonStr = getBeatStr(user).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return getRequestBytes(jsonStr, voice, type);
    }
}
