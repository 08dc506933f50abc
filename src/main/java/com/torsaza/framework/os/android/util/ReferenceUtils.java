package com.torsaza.framework.os.android.util;

import android.content.Context;

// 在默认的偏好文件里存字符串。
public class ReferenceUtils {

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}
