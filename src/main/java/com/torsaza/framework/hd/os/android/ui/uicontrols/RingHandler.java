package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Draws a RingView's progress on the main thread (message 1 carries the sweep in degrees).
 */
class RingHandler extends Handler {
    private final RingView view;

    RingHandler(RingView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1)
            view.drawProgress((Integer) msg.obj);
    }
}
