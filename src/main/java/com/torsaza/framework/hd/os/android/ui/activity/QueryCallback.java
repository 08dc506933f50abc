package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Handler;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Status of a pending recharge order of RechargeActivity: paid (200) goes back to the store.
 */
class QueryCallback extends NBSApiCallback {
    private final RechargeActivity activity;
    private final Handler handler;

    QueryCallback(RechargeActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onFinished(Object result) {
        if (result instanceof Integer && ((Integer) result).intValue() == 200) {
            activity.exitToStore();
        }
    }
}
