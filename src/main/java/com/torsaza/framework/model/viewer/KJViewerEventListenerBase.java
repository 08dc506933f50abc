package com.torsaza.framework.model.viewer;

/**
 * 阅读器事件接收者的空实现，子类只覆盖关心的事件。
 */
public class KJViewerEventListenerBase implements IKJViewerEventListener {
    @Override
    public void onChangeWorkAreaSize(KJViewerEventArgs args) {
    }

    @Override
    public void onChangeFile(KJViewerEventArgs args) {
    }

    @Override
    public void onChangeInnerFile(KJViewerEventArgs args) {
    }

    @Override
    public void onOpenFileFailed(KJViewerOpenFileFailedEventArgs args) {
    }

    @Override
    public void onChangeScreenMode(KJViewerEventArgs args) {
    }

    @Override
    public void onChangeRotateMode(KJViewerEventArgs args) {
    }

    @Override
    public void onChangeInfo(KJViewerEventArgs args) {
    }

    @Override
    public void onEndOfFile(KJViewerEventArgs args) {
    }

    @Override
    public void onBeginOfFile(KJViewerEventArgs args) {
    }

    @Override
    public void onChangeBatteryInfo(KJViewerEventArgs args) {
    }

    @Override
    public void onChangeTheme(KJViewerEventArgs args) {
    }

    @Override
    public void onNavigationFailed(KJViewerEventArgs args) {
    }

    @Override
    public void onAniRefresh(KJViewerAniRefreshEventArgs args) {
    }

    @Override
    public void onChangeScrollMode(KJViewerEventArgs args) {
    }

    @Override
    public void onQuickAdjustment(KJViewerQuickAdjustmentEventArgs args) {
    }
}
