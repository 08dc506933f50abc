package com.torsaza.framework.os.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 计时日志：reset 记下起点，Log 打印自起点以来的毫秒数；isSameData 判断保存的时间（yyyy-MM-dd 开头）是否是今天。
 */
public class TimeLogUtil {
    private static long start = System.currentTimeMillis();

    public static void reset() {
        start = System.currentTimeMillis();
    }

    public static void Log(String tag) {
        MLog.d("TimeLog", tag + ": " + (System.currentTimeMillis() - start) + "ms");
    }

    public static boolean isSameData(String time) {
        if (time == null || time.length() < 10) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return time.substring(0, 10).equals(today);
    }
}
