/*
 * Checks phone number, password and nickname input with regex matches over the whole string; null
 * input always fails.
 */
package com.alvero.tm.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class MatchUtis {

    /**
     * 手机号：1开头的11位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 密码：6-16位，字母、数字或英文符号，不含空格
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    /**
     * 昵称：1-10位汉字、字母、数字或下划线
     */
    private static final Pattern NICK = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,10}$");

    /**
     * The second digit must be 3 to 9: "13812345678" passes, "12345678901" fails.
     */
    public static boolean isPhoneNum(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Only printable ASCII from ! to ~ is allowed, so a space or any Chinese character fails;
     * length 6 to 16.
     */
    public static boolean isPassword(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    /**
     * Each Chinese character counts as one of the 10.
     */
    public static boolean isUserNick(String nick) {
        return nick != null && NICK.matcher(nick).matches();
    }
}
