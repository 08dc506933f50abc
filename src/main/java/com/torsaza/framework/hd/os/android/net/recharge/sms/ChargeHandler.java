package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of FastSMSActivity: the order-status polling posts its delayed checks here.
 */
class ChargeHandler extends Handler {
    private final FastSMSActivity activity;

    ChargeHandler(FastSMSActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
