package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.view.View;

/**
 * "Confirm" (pay by sending the SMS) of SMSInterfaceActivity.
 */
class ConfirmClickListener implements View.OnClickListener {
    private final SMSInterfaceActivity activity;

    ConfirmClickListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPayClick();
    }
}
