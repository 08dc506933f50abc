package com.torsaza.framework.os.android.util;

import android.content.Context;

// 屏幕尺寸等小工具。
public class AndroidUtil {

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
