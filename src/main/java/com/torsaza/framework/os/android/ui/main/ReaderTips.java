package com.torsaza.framework.os.android.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * First-use hints of the reader: how to open the menu and turn pages (once), and that a book can
 * be read aloud (once, and again on request).
 */
public class ReaderTips {
    private static final String PREFS = "reader_tips";
    private Context context;

    private boolean firstTime(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getBoolean(key, false)) {
            return false;
        }
        sp.edit().putBoolean(key, true).apply();
        return true;
    }

    public void viewerTipInit(Context ctx, AndroidKJFileViewFrame frame) {
        context = ctx;
        if (firstTime(ctx, "viewer")) {
            Toast.makeText(ctx, "点击屏幕中间打开菜单，点击左右两侧翻页", Toast.LENGTH_LONG).show();
        }
    }

    public void readingTips(Context ctx, AndroidKJFileViewFrame frame) {
        context = ctx;
        if (firstTime(ctx, "reading")) {
            showReadingTips();
        }
    }

    public void showReadingTips() {
        if (context != null) {
            Toast.makeText(context, "菜单中的“听书”可以朗读本书", Toast.LENGTH_LONG).show();
        }
    }
}
