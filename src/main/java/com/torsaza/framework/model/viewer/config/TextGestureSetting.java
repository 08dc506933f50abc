package com.torsaza.framework.model.viewer.config;

/**
 * 文本阅读的手势设置。
 */
public class TextGestureSetting {
    public boolean gtl2rIsTurnPage = true;
    public boolean gtt2bIsAniScroll = true;
    public boolean gtShowMenu = true;
    /** 点击翻页方式 */
    public int gtclkMode = 0;
    /** 长按方式（131 长按选择文字，0 不处理） */
    public int gtlongClkMode = 131;
    public int gtClickInterval = 300;
    public boolean gtlt2lbIsAdjustBrightness = true;
    public boolean gtrt2tbIsDynaimcZoom = false;
    public boolean gtMultiPtsZoom = true;

    public void setDefault() {
        gtl2rIsTurnPage = true;
        gtt2bIsAniScroll = true;
        gtShowMenu = true;
        gtclkMode = 0;
        gtlongClkMode = 131;
        gtClickInterval = 300;
        gtlt2lbIsAdjustBrightness = true;
        gtrt2tbIsDynaimcZoom = false;
        gtMultiPtsZoom = true;
    }
}
