package com.torsaza.framework.model.viewer;

/**
 * 快速调节（亮度、字号、缩放）事件参数：类型、值、提示位置、是否调节结束。
 */
public class KJViewerQuickAdjustmentEventArgs extends KJViewerEventArgs {
    public int type;
    public Object value;
    public int tipGravity;
    private boolean adjustFinished;

    public KJViewerQuickAdjustmentEventArgs(KJViewer viewer, int type) {
        super(viewer);
        this.type = type;
        this.adjustFinished = true;
    }

    public KJViewerQuickAdjustmentEventArgs(KJViewer viewer, int type, Object value) {
        super(viewer);
        this.type = type;
        this.value = value;
    }

    public boolean isAdjustFinished() {
        return adjustFinished;
    }
}
