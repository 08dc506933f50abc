package com.torsaza.framework.os.android.util;

import android.content.Context;

// 在默认的偏好文件里存字符串。
public class ReferenceUtils {

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    // 读出 setString 存的字符串，没有时为 ""
    public static String getStringByKey(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString(key, "");
    }
}
