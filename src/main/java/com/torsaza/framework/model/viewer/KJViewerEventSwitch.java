package com.torsaza.framework.model.viewer;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器事件分发：保存接收者，fire* 把事件依次发给每个接收者。
 */
public class KJViewerEventSwitch {
    protected final List<IKJViewerEventListener> listeners = new ArrayList<IKJViewerEventListener>();

    public void addListener(IKJViewerEventListener l) {
        synchronized (listeners) {
            if (l != null && !listeners.contains(l))
                listeners.add(l);
        }
    }

    public void removeListener(IKJViewerEventListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    public void clearListener() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    // 复制一份再分发，接收者在处理中增删接收者不影响本次分发
    private IKJViewerEventListener[] snapshot() {
        synchronized (listeners) {
            return listeners.toArray(new IKJViewerEventListener[listeners.size()]);
        }
    }

    public void fireChangeWorkAreaSizeEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeWorkAreaSize(args);
    }

    public void fireChangeFileEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeFile(args);
    }

    public void fireChangeInnerFile(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeInnerFile(args);
    }

    public void fireOpenFileFailedEvent(KJViewerOpenFileFailedEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onOpenFileFailed(args);
    }

    public void fireChangeScreenModeEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeScreenMode(args);
    }

    public void fireChangeRotateModeEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeRotateMode(args);
    }

    public void fireChangeInfoEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeInfo(args);
    }

    public void fireEndOfFileEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onEndOfFile(args);
    }

    public void fireBeginOfFileEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onBeginOfFile(args);
    }

    public void fireChangeBatteryInfoEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeBatteryInfo(args);
    }

    public void fireChangeThemeEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeTheme(args);
    }

    public void fireNavigationFailedEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onNavigationFailed(args);
    }

    public void fireAniRefreshEvent(KJViewerAniRefreshEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onAniRefresh(args);
    }

    public void fireChangeScrollModeEvent(KJViewerEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onChangeScrollMode(args);
    }

    public void fireQuickAdjustment(KJViewerQuickAdjustmentEventArgs args) {
        for (IKJViewerEventListener l : snapshot())
            l.onQuickAdjustment(args);
    }
}
