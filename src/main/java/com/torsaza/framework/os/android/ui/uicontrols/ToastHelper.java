package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.widget.Toast;

// 弹出简短提示（文字或字符串资源）。
public class ToastHelper {
    private static Toast last;

    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        last = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        last.show();
    }

    // duration in ms (>= 3500 shows long), yOffset above the bottom (0 = system default)
    public static void show(Context context, String text, int duration, int yOffset) {
        if (context == null || text == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (yOffset != 0) {
            toast.setGravity(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
        last = toast;
        toast.show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        last = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        last.show();
    }

    // duration in ms (>= 3500 shows long)
    public static void show(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        last = Toast.makeText(context, resId, duration >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        last.show();
    }

    // hides the toast shown last, if any
    public static void cancel() {
        if (last != null) {
            last.cancel();
            last = null;
        }
    }
}
