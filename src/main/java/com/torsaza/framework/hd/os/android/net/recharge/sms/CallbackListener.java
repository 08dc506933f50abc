package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * General result listener of SMSInterfaceActivity: a finished request closes the screen.
 */
class CallbackListener extends NBSApiCallback {
    private final SMSInterfaceActivity activity;

    CallbackListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.finish();
    }
}
