package com.torsaza.framework.model.viewer;

import android.os.Handler;
import android.os.Looper;

/**
 * 自动滚屏任务：在主线程上按滚屏方式的等待时间反复调用 doc.autoScroll；
 * isBusy 在调用前置位，文档绘制完后清除，上一帧未画完时跳过。
 */
public class TextAutoScrollTask implements Runnable {
    public boolean isBusy;

    private final TextDocument doc;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    public TextAutoScrollTask(TextDocument doc) {
        this.doc = doc;
    }

    private int waitTime() {
        int t = doc.getViewer().setting.txtSetting.curScrollMode.waitTime;
        return t > 0 ? t : 50;
    }

    public void start() {
        running = true;
        isBusy = false;
        handler.postDelayed(this, waitTime());
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running || doc.getViewer() == null)
            return;
        boolean doTick;
        synchronized (this) {
            doTick = !isBusy;
            if (doTick)
                isBusy = true;
        }
        int wait = waitTime();
        if (doTick)
            doc.autoScroll(wait);
        if (running)
            handler.postDelayed(this, wait);
    }
}
