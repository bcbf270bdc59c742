/*
 * Date helpers on "yyyy-MM-dd" strings: today's date, comparison, adding days, a strict between
 * check, and turning a seven-character weekday mask into names. Each method builds its own
 * SimpleDateFormat, because one instance must not be shared between threads at once.
 */
package com.alvero.tm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，日期格式为yyyy-MM-dd
 */
public class TimeUtils {

    private static final String DAY = "yyyy-MM-dd";

    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * 今天
     */
    public static String getToday() {
        return new SimpleDateFormat(DAY, Locale.CHINA).format(new Date());
    }

    /**
     * 当前时间（到分钟）
     */
    public static String getTodayHour() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 比较两个日期：前者较晚为1，较早为-1，相同或无法解析为0
     */
    public static int compareDate(String date1, String date2) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.CHINA);
            // Compares at day precision; signum reduces Date.compareTo to -1, 0 or 1.
            return Integer.signum(format.parse(date1).compareTo(format.parse(date2)));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 日期加减天数
     *
     * @param date 日期
     * @param days 天数，可为负数
     */
    public static String getNextDay(String date, String days) {
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // An unparsable date is returned unchanged. days must be an integer string, or
            // parseInt throws NumberFormatException.
            return date;
        }
        // Calendar carries over month and year ends, so adding "1" to the last day of a month
        // gives the first of the next month, and "-1" goes back one day.
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
        return format.format(calendar.getTime());
    }

    /**
     * 日期是否在两个日期之间（不含两端）
     */
    public static boolean checkDateInScope(String start, String end, String date) {
        // Both ends are exclusive: a date equal to start or end, or any unparsable date, gives
        // false.
        return compareDate(date, start) == 1 && compareDate(end, date) == 1;
    }

    /**
     * 星期标记（7位，周一到周日，"1"为选中）转为星期名称
     */
    public static String spliteTime(String weekTag) {
        StringBuilder sb = new StringBuilder();
        if (weekTag != null) {
            // Index 0 is Monday. Characters past the seventh are ignored, and any character other
            // than '1' means unselected: "1010000" gives "周一 周三".
            for (int i = 0; i < weekTag.length() && i < WEEK_NAMES.length; i++) {
                if (weekTag.charAt(i) == '1') {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(WEEK_NAMES[i]);
                }
            }
        }
        return sb.toString();
    }
}
