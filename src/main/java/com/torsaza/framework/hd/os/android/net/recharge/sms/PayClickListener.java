package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.view.View;

/**
 * "Pay now" (with the SMS code) of SMSInterfaceActivity.
 */
class PayClickListener implements View.OnClickListener {
    private final SMSInterfaceActivity activity;

    PayClickListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPayClick();
    }
}
