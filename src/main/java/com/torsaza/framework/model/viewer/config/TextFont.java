package com.torsaza.framework.model.viewer.config;

import java.util.ArrayList;

/**
 * 正文字体：大小、颜色、行距、字距、粗体、字体名（"file://" 加路径为字体文件，否则为系统字体）、渲染质量、阴影。
 */
public class TextFont implements Cloneable {
    public int size = 24;
    public int color = 0xff000000;
    public int rowGap = 10;
    public int colGap = 0;
    public boolean isBold = false;
    public boolean isItalic = false;
    public String name = "Normal";
    /** 2 为抗锯齿 */
    public int renderQuality = 2;
    public boolean withShadow = false;
    public boolean isAntiFlicker = false;
    public ArrayList<String> fontPaths = new ArrayList<String>();

    /** 一行所占高度 */
    public int getHeight() {
        return size + rowGap;
    }

    /** 一个汉字所占宽度 */
    public int getWidth() {
        return size + colGap;
    }

    public boolean isSystemFont() {
        return name == null || !name.startsWith("file://");
    }

    /** 换成 newFont 是否需要重新分页 */
    public boolean needRecalcPage(TextFont newFont) {
        if (newFont == null) {
            return false;
        }
        return size != newFont.size || rowGap != newFont.rowGap || colGap != newFont.colGap
                || isBold != newFont.isBold
                || (name == null ? newFont.name != null : !name.equals(newFont.name));
    }

    /** 改变字号，限制在 MIN_FONT_SIZE 与 MAX_FONT_SIZE 之间 */
    public void changeFontSize(int newSize) {
        if (newSize < ViewerSetting.Constant.MIN_FONT_SIZE) {
            newSize = ViewerSetting.Constant.MIN_FONT_SIZE;
        } else if (newSize > ViewerSetting.Constant.MAX_FONT_SIZE) {
            newSize = ViewerSetting.Constant.MAX_FONT_SIZE;
        }
        size = newSize;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object clone() {
        try {
            TextFont f = (TextFont) super.clone();
            f.fontPaths = fontPaths == null ? null : (ArrayList<String>) fontPaths.clone();
            return f;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
