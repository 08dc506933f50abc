package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * The pay code of SMSInterfaceActivity's order was sent to the phone; a failure stops the countdown
 * so the user can ask again.
 */
class Trade2Callback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;

    Trade2Callback(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        ToastHelper.show(activity, "验证码已发送，请留意短信");
    }

    @Override
    public void onFailed(NBSError error) {
        activity.countdown = 0;
        showErr(activity, error);
    }
}
