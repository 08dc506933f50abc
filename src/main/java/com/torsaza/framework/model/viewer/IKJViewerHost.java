package com.torsaza.framework.model.viewer;

/**
 * 阅读器的宿主（显示阅读内容的视图）。
 */
public interface IKJViewerHost {
    // 由宿主播放翻页等动画；返回 false 时由阅读器自己处理
    boolean aniRefresh(int aniId, Object data);

    void refresh(boolean isFlip, Rect dirtyRc);

    String getTitle();

    boolean onViewerCmd(int cmd);

    void onActived(KJViewer viewer, boolean actived);

    void resetKJViewerEnv();

    void stopFlipAnimation();
}
