package com.torsaza.framework.model.viewer;

import java.util.TimerTask;

/**
 * 定时任务回调。
 */
public interface IKJViewerTimerTaskCallback {
    void onTimer(TimerTask task);
}
