package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * The pay SMS of SMSInterfaceActivity went out: wait for the confirmation SMS and the order status.
 */
class ShortCodeCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;

    ShortCodeCallback(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.registerSmsObserver();
        activity.startSmsWatcher();
    }
}
