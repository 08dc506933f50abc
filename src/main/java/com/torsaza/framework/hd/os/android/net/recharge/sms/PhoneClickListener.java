package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.view.View;

/**
 * Tip under the shown number of SMSInterfaceActivity: type another number.
 */
class PhoneClickListener implements View.OnClickListener {
    private final SMSInterfaceActivity activity;

    PhoneClickListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCodeInput(activity.phoneText.getText().toString());
    }
}
