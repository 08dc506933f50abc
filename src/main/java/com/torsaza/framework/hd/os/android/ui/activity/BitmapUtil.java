package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmaps of the hd screens: loadDrawable decodes a picture resource in 16-bit colour (a screen
 * background takes half the memory).
 */
public class BitmapUtil {

    public static Drawable loadDrawable(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId, opts);
        return new BitmapDrawable(context.getResources(), bm);
    }
}
