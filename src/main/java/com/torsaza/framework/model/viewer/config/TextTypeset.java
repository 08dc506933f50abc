package com.torsaza.framework.model.viewer.config;

/**
 * 文本排版设置：首行缩进、空白压缩、断词、合并断行、竖排、简繁转换。
 */
public class TextTypeset {
    public boolean isFirstLineIndent = true;
    public int zipBlankCount = 1;
    public boolean isWordBreak = true;
    public boolean isSmartEnter = true;
    public boolean isVertical = false;
    /** 0 不转换，1 简转繁，2 繁转简 */
    public int chineseCovertMode = 0;
}
