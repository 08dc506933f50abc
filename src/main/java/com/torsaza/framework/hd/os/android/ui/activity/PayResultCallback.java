package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Result of a recharge started on RechargeActivity.
 */
class PayResultCallback extends NBSApiCallback {
    private final RechargeActivity activity;

    PayResultCallback(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.handlePayResult(result);
    }
}
