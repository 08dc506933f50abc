package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.torsaza.framework.hd.R;

/**
 * Reader resources: toolbar names and icons of the viewer commands, and backgrounds scaled to the
 * screen.
 */
public class ResourceManager {
    private static final int[][] TOOLBAR_TEXT = {
            {101, R.string.toolbar_cmd_101},
            {104, R.string.toolbar_cmd_104},
            {108, R.string.toolbar_cmd_108},
            {110, R.string.toolbar_cmd_110},
            {111, R.string.toolbar_cmd_111},
            {112, R.string.toolbar_cmd_112},
            {118, R.string.toolbar_cmd_118},
            {119, R.string.toolbar_cmd_119},
            {129, R.string.toolbar_cmd_129},
            {130, R.string.toolbar_cmd_130},
            {131, R.string.toolbar_cmd_131},
            {133, R.string.toolbar_cmd_133},
            {136, R.string.toolbar_cmd_136},
            {139, R.string.toolbar_cmd_139},
            {140, R.string.toolbar_cmd_140},
            {141, R.string.toolbar_cmd_141},
            {143, R.string.toolbar_cmd_143},
            {174, R.string.toolbar_cmd_174},
            {175, R.string.toolbar_cmd_175},
            {176, R.string.toolbar_cmd_176},
    };

    public static int getToolbarText(int cmd) {
        for (int[] row : TOOLBAR_TEXT) {
            if (row[0] == cmd) {
                return row[1];
            }
        }
        return R.string.toolbar_cmd_101;
    }

    /** All commands share one toolbar icon. */
    public static int getToolbarIcon(int cmd) {
        return R.drawable.toolbar_cmd;
    }

    public static Drawable createFullScreenDrawable(Activity activity, int resId) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return createFullScreenDrawable(activity, resId, dm.widthPixels, dm.heightPixels);
    }

    /** The picture resource scaled to width x height. */
    public static Drawable createFullScreenDrawable(Activity activity, int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(activity.getResources(), resId);
        if (src == null) {
            return null;
        }
        Bitmap bmp = createFullScreenBitmap(activity, src, width, height);
        if (bmp != src) {
            src.recycle();
        }
        return new BitmapDrawable(activity.getResources(), bmp);
    }

    /** The picture file at path, or null when it cannot be read. */
    public static Bitmap getAutoScaledBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap createFullScreenBitmap(Activity activity, Bitmap src) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return createFullScreenBitmap(activity, src, dm.widthPixels, dm.heightPixels);
    }

    /** src scaled to width x height (src itself when it has that size already). */
    public static Bitmap createFullScreenBitmap(Activity activity, Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    // 书架上没下载完/已失效的书用的灰色封面
    public static Bitmap createGrayBitmap(Bitmap src) {
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(gray);
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        cm.setSaturation(0);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(new android.graphics.ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return gray;
    }

    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(src, width, height, filter);
    }
}
