package com.torsaza.framework.model.viewer;

/**
 * 阅读器事件参数：发出事件的阅读器。
 */
public class KJViewerEventArgs {
    public KJViewer viewer;

    public KJViewerEventArgs() {
    }

    public KJViewerEventArgs(KJViewer viewer) {
        this.viewer = viewer;
    }
}
