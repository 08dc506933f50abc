package com.torsaza.framework.model.viewer;

import java.util.TimerTask;

/**
 * 阅读器的闹铃：每分钟通知阅读器（时间显示等），由 viewer.createTimerTask 建立定时器。
 */
public class KJViewerAlarmTask implements IKJViewerTimerTaskCallback {
    public static final int TIMER_ID = 1;
    private static final long PERIOD = 60 * 1000;

    private final KJViewer viewer;
    private TimerTask task;

    public KJViewerAlarmTask(KJViewer viewer) {
        this.viewer = viewer;
    }

    public void start() {
        stop();
        task = viewer.createTimerTask(PERIOD, PERIOD, this);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onTimer(TimerTask t) {
        viewer.updateInfoArea(false, true);
        viewer.onTimer(TIMER_ID);
    }
}
