package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.widget.Toast;

// 弹出简短提示（文字或字符串资源）。
public class ToastHelper {

    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
