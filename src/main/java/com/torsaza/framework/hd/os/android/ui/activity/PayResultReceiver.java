package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Recharge broadcasts while ChargingActivity waits: a recharge renews the prices, the VIP close
 * action closes the screen.
 */
class PayResultReceiver extends BroadcastReceiver {
    private final ChargingActivity activity;

    PayResultReceiver(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ChargingActivity.payvip.xclose".equals(intent.getAction())) {
            activity.finish();
        } else {
            activity.requestBookInfo();
        }
    }
}
