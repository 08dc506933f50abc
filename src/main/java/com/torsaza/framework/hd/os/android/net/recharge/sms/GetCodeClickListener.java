package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.view.View;

import com.torsaza.framework.os.android.net.nbs.WaitDialog;

/**
 * "Next" under the phone field of SMSInterfaceActivity: a valid number is sent to the server.
 */
class GetCodeClickListener implements View.OnClickListener {
    private final SMSInterfaceActivity activity;

    GetCodeClickListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isPhoneValid()) {
            WaitDialog loading = new WaitDialog(activity, true);
            loading.show();
            activity.submitPhone(activity.phoneEdit.getText().toString(), loading);
        }
    }
}
