package com.torsaza.framework.os.android.util;

import android.content.Context;

// 读 SharedPreferences 的小工具。
public class SharedPreferenceUtils {

    public static int getIntegerSP(Context context, String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }
}
