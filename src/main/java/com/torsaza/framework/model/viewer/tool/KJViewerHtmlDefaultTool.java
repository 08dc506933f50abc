package com.torsaza.framework.model.viewer.tool;

/**
 * HTML/EPUB 默认工具 "Html.PanTool"：记录是否处于长按状态（WebView 自己处理触摸）。
 */
public class KJViewerHtmlDefaultTool extends KJViewerToolBase {
    public static final String Name = "Html.PanTool";

    private long downTime;
    private boolean pressed;

    @Override
    public CharSequence getName() {
        return Name;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        pressed = true;
        downTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        pressed = false;
        return false;
    }

    public boolean isLongPressStatus() {
        return pressed && System.currentTimeMillis() - downTime >= ToolConstant.LONG_PRESS_TIMEOUT;
    }
}
