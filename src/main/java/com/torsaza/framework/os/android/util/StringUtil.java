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

    // 含有汉字（CJK 统一表意文字）
    public static boolean isContainsChinese(String str) {
        return str != null && java.util.regex.Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
    }

    // 字符串长度大于 len
    // 非空且去掉首尾空白后仍有内容
    // 千分位：1234567 -> "1,234,567"
    public static String perThousandSign(int value) {
        return new java.text.DecimalFormat("#,##0").format(value);
    }

    // 书币（分）换成元，两位小数：150 -> "1.50"
    // 书币数按千分位显示，如 12345 -> "12,345"
    public static String formatMoney(int value) {
        return String.format("%,d", value);
    }

    public static String toYuan(long value) {
        return String.format(java.util.Locale.US, "%.2f", value / 100.0);
    }

    public static boolean isValid(String str) {
        return str != null && str.trim().length() > 0;
    }

    // 全部是中文标点（或空白）；空串为 false
    public static boolean isAllChinesePunctuation(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
            if ((b != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    && b != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    && b != Character.UnicodeBlock.GENERAL_PUNCTUATION)
                    || (b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    && Character.isLetterOrDigit(c))) {
                return false;
            }
        }
        return true;
    }

    // 去掉地址里空的 token 参数（未登录时的 "tk="），并去掉首尾空白；有值的 tk 保留
    public static String removeToken(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim().replaceAll("([?&])tk=(?=&|#|$)&?", "$1");
        if (u.endsWith("?") || u.endsWith("&")) {
            u = u.substring(0, u.length() - 1);
        }
        return u;
    }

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

    // 书架上显示的日期 "yyyy-MM-dd"
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    // 本地时间换成格林尼治时间
    public static Date getLocalToGMT(Date date) {
        return new Date(date.getTime() - java.util.TimeZone.getDefault().getOffset(date.getTime()));
    }

    // 到 time（"yyyy-MM-dd HH:mm:ss"）还剩的天数，已过时为 0 或负数
    public static long getRemainDay(String time) {
        return (calculateTime(time) - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
    }
}
