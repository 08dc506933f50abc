package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * The order SMS of RechargeActivity was sent (count of messages): back to the store; none sent is
 * reported.
 */
class SmsVerifyCallback extends NBSApiCallback {
    private final RechargeActivity activity;
    private final WaitDialog wait;

    SmsVerifyCallback(RechargeActivity activity, WaitDialog wait) {
        this.activity = activity;
        this.wait = wait;
    }

    @Override
    public void onFinished(Object result) {
        wait.hide();
        if (result instanceof Integer && ((Integer) result).intValue() > 0) {
            activity.exitToStore();
        } else {
            ToastHelper.show(activity, "短信发送失败");
        }
    }
}
