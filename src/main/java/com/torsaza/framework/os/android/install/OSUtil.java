package com.torsaza.framework.os.android.install;

import android.os.Build;

// 系统版本判断。
public class OSUtil {

    // Android 7.0（API 24）及以上
    public static boolean hasNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
