package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.view.View;

/**
 * "Get code" of SMSInterfaceActivity.
 */
class SendClickListener implements View.OnClickListener {
    private final SMSInterfaceActivity activity;

    SendClickListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onGetCodeClick();
    }
}
