package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * SMS-code payment of SMSInterfaceActivity accepted: wait for the confirmation SMS and the order
 * status.
 */
class SmsResultCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;

    SmsResultCallback(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.registerSmsObserver();
        activity.startSmsWatcher();
    }
}
