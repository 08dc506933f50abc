package com.torsaza.framework.os.android.model;

import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.model.viewer.IKJViewerTimerTaskCallback;
import com.torsaza.framework.model.viewer.KJViewer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A viewer timer: runs on a java.util.Timer and calls the callback on the main thread.
 */
public class AndroidTimerTask extends TimerTask {
    private final KJViewer viewer;
    private final IKJViewerTimerTaskCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timer timer;
    private volatile boolean cancelled;

    public AndroidTimerTask(KJViewer viewer, IKJViewerTimerTaskCallback callback) {
        this.viewer = viewer;
        this.callback = callback;
    }

    public void start(long delay, long period) {
        timer = new Timer(true);
        if (period > 0) {
            timer.schedule(this, delay, period);
        } else {
            timer.schedule(this, delay);
        }
    }

    @Override
    public void run() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !cancelled) {
                    callback.onTimer(AndroidTimerTask.this);
                }
            }
        });
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        boolean ret = super.cancel();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return ret;
    }
}
