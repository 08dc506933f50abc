package com.torsaza.framework.model.viewer.config;

/**
 * 阅读背景：纯色（bkcFillMode 0）或渐变（1-8），或图片。
 * 内置背景图的名字是 "theme_bkg_N"（N 从 1 起，对应 Theme.BKG_IMG[N-1]），其他名字是图片文件路径。
 */
public class TextBackground implements Cloneable {
    public static final String BUILTIN_IMG_PREFIX = "theme_bkg_";

    public boolean useImage = false;
    public String imgName = null;
    public int bkColor = 0xfff5f0e6;
    public int bkcFillMode = 0;

    /** 内置背景图的序号（从 1 起）；不是内置图时返回 -1 */
    public int getBkImageRes() {
        if (imgName == null || !imgName.startsWith(BUILTIN_IMG_PREFIX)) {
            return -1;
        }
        try {
            int idx = Integer.parseInt(imgName.substring(BUILTIN_IMG_PREFIX.length()));
            return idx >= 1 && idx <= Theme.BKG_IMG.length ? idx : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 改用纯色背景 */
    public void setColor(int color) {
        useImage = false;
        bkColor = color;
    }

    /** 用图片做背景时返回图片名（路径），否则为 null */
    public String getBkImage() {
        return useImage ? imgName : null;
    }

    /** 改用一张图片（文件路径）做背景 */
    public void setBkImage(String path) {
        useImage = true;
        imgName = path;
    }

    /** 与 old 相比是否有改变 */
    public boolean isChanged(TextBackground old) {
        if (old == null) {
            return true;
        }
        return useImage != old.useImage || bkColor != old.bkColor || bkcFillMode != old.bkcFillMode
                || (imgName == null ? old.imgName != null : !imgName.equals(old.imgName));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
