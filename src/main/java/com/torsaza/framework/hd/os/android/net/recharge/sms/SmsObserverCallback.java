package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * The confirmation SMS of SMSInterfaceActivity's order arrived: ask for the order status now.
 */
class SmsObserverCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;

    SmsObserverCallback(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.queryPayResult();
    }
}
