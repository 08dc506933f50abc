package com.torsaza.framework.os.android.util;

import java.util.List;

// 判空小工具：对象为 null、字符串为空、数值为 0、列表为空。
public class ValueUtil {

    public static boolean isEmpty(Object value) {
        return value == null;
    }

    public static boolean isNotEmpty(Object value) {
        return value != null;
    }

    public static boolean isNotEmpty(long value) {
        return value != 0;
    }

    public static boolean isStrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isStrNotEmpty(String value) {
        return !isStrEmpty(value);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
