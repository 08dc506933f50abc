package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.sms.ComAutoSms;

/**
 * The order SMS of FastSMSActivity went out: the order is polled until the trade is settled, then
 * the activity's result callback runs. A failed send lets the user try again.
 */
class SendCallback extends NBSApiCallback {
    private final FastSMSActivity activity;

    SendCallback(FastSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        String[] tids = activity.message.kingOrderId.split("\\,");
        new ComAutoSms(activity).startCheckTradeSmsId(activity, activity.progressDialog, tids,
                activity.handler, activity.resultCallback);
    }

    @Override
    public void onFailed(NBSError error) {
        if (activity.progressDialog != null) {
            activity.progressDialog.hide();
            activity.progressDialog = null;
        }
        activity.confirmButton.setClickable(true);
        activity.confirmButton.setEnabled(true);
    }
}
