package com.torsaza.framework.model.viewer;

/**
 * 动画刷新事件参数：动画是否在播放。
 */
public class KJViewerAniRefreshEventArgs extends KJViewerEventArgs {
    public boolean isPlay;

    public KJViewerAniRefreshEventArgs(KJViewer viewer, boolean isPlay) {
        super(viewer);
        this.isPlay = isPlay;
    }
}
