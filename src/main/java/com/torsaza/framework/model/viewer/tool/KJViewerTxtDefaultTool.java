package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.IKJViewerTimerTaskCallback;
import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.KJViewerContextInfo;

import java.util.TimerTask;

/**
 * 文本默认工具 "Text.PanTool"：点按左/上区域上一页，右/下区域下一页，中央切换全屏（菜单）；
 * 点到超链接则跳转；长按（长按方式 131）打开批注菜单或选择文字。
 */
public class KJViewerTxtDefaultTool extends KJViewerToolBase {
    public static final String Name = "Text.PanTool";

    protected int pressX = -1;
    protected int pressY = -1;
    protected boolean moved;
    private TimerTask longPressTask;

    @Override
    public CharSequence getName() {
        return Name;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        pressX = x;
        pressY = y;
        moved = false;
        stopLongPressTimer();
        final KJViewer viewer = viewer();
        // a press ends a page turn still on the screen, as the drag tool's does, so this tap turns again
        if (viewer != null && viewer.getOwner() != null)
            viewer.getOwner().stopFlipAnimation();
        if (viewer != null && viewer.setting.txtGesture.gtlongClkMode == 131)
            longPressTask = viewer.createTimerTask(ToolConstant.LONG_PRESS_TIMEOUT, 0, new IKJViewerTimerTaskCallback() {
                @Override
                public void onTimer(TimerTask task) {
                    if (task != longPressTask || moved)
                        return;
                    stopLongPressTimer();
                    moved = true; // 抬起不再算点击
                    onLongClick(viewer, pressX, pressY);
                }
            });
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
        stopLongPressTimer();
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
        // gtclkMode 0 按左右分区，其它（点击底部翻页）按上下分区；竖排文本两者互换，0 时上为下一页，如拖动工具
        int hit = viewer.setting.txtGesture.gtclkMode == 0 ? hitX : hitY;
        if (viewer.getDocType() == 1 && viewer.setting.txtTypeset.isVertical)
            hit = viewer.setting.txtGesture.gtclkMode == 0 ? 4 - hitY : hitX;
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

    protected void onLongClick(KJViewer viewer, int x, int y) {
        if (!(document instanceof ITextDocument))
            return;
        Annotation annotation = ((ITextDocument) document).hitAnnotation(x, y);
        KJViewerContextInfo contextInfo = new KJViewerContextInfo(viewer, x, y, annotation);
        if (annotation != null) {
            viewer.showContextMenu(contextInfo);
        } else {
            document.setContextInfo(contextInfo);
            viewer.onViewerCmd(131);
        }
    }

    private void stopLongPressTimer() {
        if (longPressTask != null)
            longPressTask.cancel();
        longPressTask = null;
    }
}
