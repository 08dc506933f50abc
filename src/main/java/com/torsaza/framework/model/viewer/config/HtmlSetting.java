package com.torsaza.framework.model.viewer.config;

/**
 * 网页（HTML/EPUB）阅读设置。
 */
public class HtmlSetting {
    public boolean autoFitScreenWidth = true;
    public boolean blockNetworkImage = false;
    public boolean isTextMode = false;
    public boolean showZoomInControls = false;
    /** 缩放比例（百分比） */
    public int scale = 100;
}
