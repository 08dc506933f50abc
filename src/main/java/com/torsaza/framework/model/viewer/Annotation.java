package com.torsaza.framework.model.viewer;

/**
 * 批注：一段文字范围、颜色（0 = 用主题的批注色）和说明。
 */
public class Annotation {
    public TextRange range = new TextRange(0, 0);
    public int color;
    public String desc;

    public boolean in(long pos) {
        return range.in(pos);
    }

    public boolean useThemeAnnoColor() {
        return color == 0;
    }
}
