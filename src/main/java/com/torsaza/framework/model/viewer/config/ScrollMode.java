package com.torsaza.framework.model.viewer.config;

/**
 * 滚屏方式：模式（0 不滚屏，1 整页，2 逐行，3 下拉，4 逐像素，5 拖动翻页），等待时间和每次滚动像素。
 */
public class ScrollMode {
    public int scrollMode = 0;
    /** 每次滚动的间隔（毫秒） */
    public int waitTime = 50;
    public int scrollPixels = 1;

    public void assign(ScrollMode src) {
        scrollMode = src.scrollMode;
        waitTime = src.waitTime;
        scrollPixels = src.scrollPixels;
    }
}
