package com.torsaza.framework.model.viewer.config;

/**
 * 阅读器的全局设置：屏幕、亮度、启动方式、缺省工具、日夜间模式等。
 */
public class GlobSetting {
    /** 屏幕方向方式 */
    public int screenMode = 0;
    /** 屏幕常亮方式 */
    public int screenCanSuspend = 0;
    /** 屏幕亮度（百分比，-1 跟随系统） */
    public int screenLight = -1;
    public int autoSaveSeconds = 60;
    public boolean startupShowBookShelf = true;
    public boolean startupIsFullScreen = true;
    public boolean showSysCaptionBar = false;
    public boolean showQuitConfirmDlg = true;
    public String txtDefaultToolName = "Text.PanTool";
    public String picDefaultToolName = "Pic.PanTool";
    /** 0 日间模式，1 夜间模式 */
    public int readingFontMode = 0;
    /** 阅读时拉升的内存大小 */
    public long vmMinHeapSize = 0;
}
