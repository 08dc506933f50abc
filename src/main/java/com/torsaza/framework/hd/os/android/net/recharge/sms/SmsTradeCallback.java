package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

/**
 * Reply to the SMS-code payment of SMSInterfaceActivity: accepted goes to the given callback; a
 * refusal lets the user pay again.
 */
class SmsTradeCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;
    private final NBSApiCallback callback;
    private final WaitDialog loading;

    SmsTradeCallback(SMSInterfaceActivity activity, NBSApiCallback callback, WaitDialog loading) {
        this.activity = activity;
        this.callback = callback;
        this.loading = loading;
    }

    @Override
    public void onFinished(Object result) {
        callback.onFinished(result);
    }

    @Override
    public void onFailed(NBSError error) {
        if (loading != null) {
            loading.hide();
        }
        activity.loadingDialog = null;
        activity.setPayEnabled(true);
        showErr(activity, error);
    }
}
