package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.KJViewer;

/**
 * 文本默认工具 "Text.PanTool"：点按左/上区域上一页，右/下区域下一页，中央切换全屏（菜单）；
 * 点到超链接则跳转。
 */
public class KJViewerTxtDefaultTool extends KJViewerToolBase {
    public static final String Name = "Text.PanTool";

    protected int pressX = -1;
    protected int pressY = -1;
    protected boolean moved;

    @Override
    public CharSequence getName() {
        return Name;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        pressX = x;
        pressY = y;
        moved = false;
        return true;
    }

    @Override
    public boolean onPointMove(int id, int x, int y) {
        if (Math.abs(x - pressX) > ToolConstant.TOUCH_SLOP || Math.abs(y - pressY) > ToolConstant.TOUCH_SLOP)
            moved = true;
        return true;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        if (!moved)
            onClick(x, y);
        pressX = pressY = -1;
        return true;
    }

    protected void onClick(int x, int y) {
        KJViewer viewer = viewer();
        if (viewer == null || !viewer.isOpen())
            return;
        int hitX = viewer.setting.workArea.hitTestH(x);
        int hitY = viewer.setting.workArea.hitTestV(y);
        if (hitX == 0 || hitY == 0)
            return;
        HyperLink link = viewer.hitHyperLink(x, y);
        if (link != null) {
            link.hasRead = true;
            viewer.refresh(true, null);
            viewer.jumpToHyperLink(link);
            return;
        }
        // gtclkMode 0 按上下分区，其它按左右分区
        int hit = viewer.setting.txtGesture.gtclkMode == 0 ? hitY : hitX;
        switch (hit) {
            case 1:
                viewer.onViewerCmd(117);
                break;
            case 2:
                viewer.setFullScreen(!viewer.setting.isFullScreenMode());
                break;
            case 3:
                viewer.onViewerCmd(116);
                break;
        }
    }
}
