package com.torsaza.framework.model.viewer;

/**
 * 阅读器事件的接收者。
 */
public interface IKJViewerEventListener {
    void onChangeWorkAreaSize(KJViewerEventArgs args);

    void onChangeFile(KJViewerEventArgs args);

    void onChangeInnerFile(KJViewerEventArgs args);

    void onOpenFileFailed(KJViewerOpenFileFailedEventArgs args);

    void onChangeScreenMode(KJViewerEventArgs args);

    void onChangeRotateMode(KJViewerEventArgs args);

    void onChangeInfo(KJViewerEventArgs args);

    void onEndOfFile(KJViewerEventArgs args);

    void onBeginOfFile(KJViewerEventArgs args);

    void onChangeBatteryInfo(KJViewerEventArgs args);

    void onChangeTheme(KJViewerEventArgs args);

    void onNavigationFailed(KJViewerEventArgs args);

    void onAniRefresh(KJViewerAniRefreshEventArgs args);

    void onChangeScrollMode(KJViewerEventArgs args);

    void onQuickAdjustment(KJViewerQuickAdjustmentEventArgs args);
}
