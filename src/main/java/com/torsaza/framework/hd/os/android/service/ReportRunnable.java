package com.torsaza.framework.hd.os.android.service;

import android.content.Context;

import com.mobclick.android.MobclickAgent;

/**
 * Delayed step of AnalyticsBroadcastReceiver: ends the analytics session opened on screen unlock,
 * which sends the report.
 */
class ReportRunnable implements Runnable {
    private final AnalyticsBroadcastReceiver receiver;
    private final Context context;

    ReportRunnable(AnalyticsBroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        MobclickAgent.onPause(context);
    }
}
