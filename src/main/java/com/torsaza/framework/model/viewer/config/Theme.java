package com.torsaza.framework.model.viewer.config;

import android.graphics.Rect;

import com.torsaza.framework.hd.R;

/**
 * 阅读主题：背景、字体、选中色、链接色、页边距和该主题的屏幕亮度。
 * 内置模板 1-18 的 id 为负的模板号（-1 到 -18），用户主题的 id 是 THEME 表的 _ID（大于 0）。
 */
public class Theme implements Cloneable {
    /** 内置背景图，TextBackground.getBkImageRes() 的值 N 对应 BKG_IMG[N-1]；5 和 8 是深色（夜间）图 */
    public static final int[] BKG_IMG = new int[]{
            R.drawable.theme_bkg_1, R.drawable.theme_bkg_2, R.drawable.theme_bkg_3,
            R.drawable.theme_bkg_4, R.drawable.theme_bkg_5, R.drawable.theme_bkg_6,
            R.drawable.theme_bkg_7, R.drawable.theme_bkg_8, R.drawable.theme_bkg_9
    };

    /** 模板 10-18 的纯色背景与字色 */
    private static final int[][] COLOR_TEMPLATES = new int[][]{
            {0xffffffff, 0xff000000}, {0xfff5f0e6, 0xff333333}, {0xffe3edcd, 0xff2f3a22},
            {0xfffaf9de, 0xff3b3a20}, {0xffdce2f1, 0xff1f2a44}, {0xfffde6e0, 0xff4a2a22},
            {0xffeaeaef, 0xff2b2b33}, {0xff000000, 0xff7f7f7f}, {0xff1b1f24, 0xff8a9099}
    };

    public long id = -9;
    public TextBackground bkg = new TextBackground();
    public TextFont font = new TextFont();
    public SelectionTheme selTheme = new SelectionTheme();
    public HyperLinkTheme linkTheme = new HyperLinkTheme();
    public Rect padding = new Rect(20, 20, 20, 20);
    /** 该主题的屏幕亮度（百分比，0 及以下为不改变） */
    public int screenLight = -1;

    /**
     * 套用内置模板：1-9 用内置背景图，10-18 用纯色背景。只改背景、字色和 id，字号等保持不变。
     */
    public void setThemeTemplate(int template) {
        if (template < 1 || template > BKG_IMG.length + COLOR_TEMPLATES.length) {
            return;
        }
        id = -template;
        bkg.bkcFillMode = 0;
        if (template <= BKG_IMG.length) {
            bkg.useImage = true;
            bkg.imgName = TextBackground.BUILTIN_IMG_PREFIX + template;
            boolean dark = template == 5 || template == 8;
            bkg.bkColor = dark ? 0xff2b2b2b : 0xfff5f0e6;
            font.color = dark ? 0xff7f7f7f : 0xff000000;
        } else {
            int[] c = COLOR_TEMPLATES[template - BKG_IMG.length - 1];
            bkg.useImage = false;
            bkg.imgName = null;
            bkg.bkColor = c[0];
            font.color = c[1];
        }
    }

    @Override
    public Object clone() {
        try {
            Theme t = (Theme) super.clone();
            t.bkg = (TextBackground) bkg.clone();
            t.font = (TextFont) font.clone();
            t.selTheme = (SelectionTheme) selTheme.clone();
            t.linkTheme = (HyperLinkTheme) linkTheme.clone();
            t.padding = new Rect(padding);
            return t;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
