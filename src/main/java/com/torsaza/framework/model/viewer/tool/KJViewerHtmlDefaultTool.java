package com.torsaza.framework.model.viewer.tool;

/**
 * HTML/EPUB 默认工具 "Html.PanTool"：记录是否处于长按状态（WebView 自己处理拖动和长按）；
 * 视图交来的点按与文本默认工具相同（分区翻页，中央切换菜单）。
 */
public class KJViewerHtmlDefaultTool extends KJViewerTxtDefaultTool {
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
        return super.onPointDown(id, x, y);
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        boolean longPress = isLongPressStatus();
        pressed = false;
        return !longPress && super.onPointUp(id, x, y);
    }

    public boolean isLongPressStatus() {
        return pressed && System.currentTimeMillis() - downTime >= ToolConstant.LONG_PRESS_TIMEOUT;
    }
}
