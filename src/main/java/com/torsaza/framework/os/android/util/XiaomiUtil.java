package com.torsaza.framework.os.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen facts for tall ("all screen") and notched phones.
 */
public class XiaomiUtil {
    /** A screen at least 1.97 times as long as it is wide (18:9 and longer). */
    public static boolean isAllScreenDevice(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = Math.max(dm.widthPixels, dm.heightPixels);
        return w > 0 && h / (float) w >= 1.97f;
    }

    public static int getStatusBarHeight(Context context) {
        return AndroidUtil.getStatusBarHeight(context);
    }

    /** The full height of the display in pixels, system bars included. */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    /** The window reports a display cutout (notch). */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
