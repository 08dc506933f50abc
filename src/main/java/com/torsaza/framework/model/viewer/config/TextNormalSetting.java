package com.torsaza.framework.model.viewer.config;

/**
 * 文本阅读的一般设置和当前的滚屏状态。
 * settingScrollMode 是用户选的滚屏方式，curScrollMode 是正在用的方式（scrollMode 为 0 时是正常翻页）。
 */
public class TextNormalSetting {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SCROLL_PAGE = 1;
    public static final int MODE_SCROLL_LINE = 2;
    public static final int MODE_SCROLL_DROP = 3;
    public static final int MODE_SCROLL_PIXEL = 4;
    public static final int MODE_DRAG_PAGE = 5;

    public ScrollMode settingScrollMode = new ScrollMode();
    public ScrollMode curScrollMode = new ScrollMode();
    /** 逐像素滚屏时首行的偏移 */
    public int curRowOffset = 0;
    public boolean showInfoInFullScreen = true;
    public boolean isSearchFromBegin = false;
    public boolean autoNextFile = true;
    public boolean saveLastLine = false;
    private boolean pauseScroll = false;

    public TextNormalSetting() {
        settingScrollMode.scrollMode = MODE_SCROLL_PIXEL;
    }

    public boolean isNormalMode() {
        return curScrollMode.scrollMode == MODE_NORMAL;
    }

    public void setNormalMode() {
        curScrollMode.scrollMode = MODE_NORMAL;
        curRowOffset = 0;
    }

    /** 按用户设置开始自动滚屏 */
    public void startScroll() {
        curScrollMode.assign(settingScrollMode);
        if (curScrollMode.scrollMode == MODE_NORMAL) {
            curScrollMode.scrollMode = MODE_SCROLL_PIXEL;
        }
        curRowOffset = 0;
        pauseScroll = false;
    }

    public void setDragPageMode() {
        curScrollMode.scrollMode = MODE_DRAG_PAGE;
        curRowOffset = 0;
    }

    public boolean isDragPageMode() {
        return curScrollMode.scrollMode == MODE_DRAG_PAGE;
    }

    public boolean isScrollPageMode() {
        return curScrollMode.scrollMode == MODE_SCROLL_PAGE;
    }

    public boolean isScrollLineMode() {
        return curScrollMode.scrollMode == MODE_SCROLL_LINE;
    }

    public boolean isScrollDropMode() {
        return curScrollMode.scrollMode == MODE_SCROLL_DROP;
    }

    public boolean isScrollPixelMode() {
        return curScrollMode.scrollMode == MODE_SCROLL_PIXEL;
    }

    /** 自动滚屏（拖动翻页不算） */
    public boolean isAutoScrollMode() {
        return !isNormalMode() && !isDragPageMode();
    }

    public boolean isAutoScrollPixelMode() {
        return isScrollPixelMode();
    }

    public void pauseScrollScreen(boolean pause) {
        pauseScroll = pause;
    }

    public boolean isPauseScrollScreen() {
        return pauseScroll;
    }

    public boolean isEnableSaveLastLine() {
        return saveLastLine;
    }
}
