package com.torsaza.framework.os.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// 字符串与时间的小工具：判空、长度比较、数字判断、"yyyy-MM-dd HH:mm:ss" 时间的解析、比较与格式化。
public class StringUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    // 字符串长度大于 len
    public static boolean greaterThan(String str, int len) {
        return str != null && str.length() > len;
    }

    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // "yyyy-MM-dd HH:mm:ss" 转毫秒，无法解析时为 0
    public static long calculateTime(String time) {
        if (isEmpty(time)) {
            return 0;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // 比较两个时间：first 早于 second 为负，相同为 0，晚于为正
    public static int compactTime(String first, String second) {
        long a = calculateTime(first);
        long b = calculateTime(second);
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static String timeForamt(long millis) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
    }

    public static String getCurrentTime() {
        return timeForamt(System.currentTimeMillis());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentTime2() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
