package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Result of sending the pay SMS of SMSInterfaceActivity (number sent): all sent goes on to the
 * callback; otherwise the user can try again.
 */
class SmsPartCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;
    private final String[] tradeIds;
    private final NBSApiCallback callback;
    private final WaitDialog loading;

    SmsPartCallback(SMSInterfaceActivity activity, String[] tradeIds, NBSApiCallback callback, WaitDialog loading) {
        this.activity = activity;
        this.tradeIds = tradeIds;
        this.callback = callback;
        this.loading = loading;
    }

    @Override
    public void onFinished(Object result) {
        int sent = result instanceof Integer ? ((Integer) result).intValue() : 0;
        if (sent >= tradeIds.length || (tradeIds.length == 1 && sent == 1)) {
            callback.onFinished(result);
        } else {
            if (loading != null) {
                loading.hide();
            }
            activity.loadingDialog = null;
            activity.setPayEnabled(true);
            ToastHelper.show(activity, "短信发送失败");
        }
    }
}
