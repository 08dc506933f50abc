package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Result of FastSMSActivity.sendSms (number of messages sent): sent messages are followed like a
 * pay SMS (SendCallback); none sent is reported.
 */
class SmsCallbackImpl extends NBSApiCallback {
    private final FastSMSActivity activity;

    SmsCallbackImpl(FastSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (result instanceof Integer && ((Integer) result).intValue() > 0) {
            new SendCallback(activity).onFinished(result);
        } else {
            ToastHelper.show(activity, "短信发送失败");
            new SendCallback(activity).onFailed(null);
        }
    }
}
