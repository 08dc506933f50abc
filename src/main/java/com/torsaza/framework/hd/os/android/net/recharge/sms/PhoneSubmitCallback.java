package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * The phone number of SMSInterfaceActivity was accepted: it is kept, shown, and verification starts.
 */
class PhoneSubmitCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;
    private final WaitDialog loading;

    PhoneSubmitCallback(SMSInterfaceActivity activity, WaitDialog loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void onFinished(Object result) {
        if (loading != null) {
            loading.hide();
        }
        String phone = activity.phoneEdit.getText().toString();
        StorageService.writeUserPhone(activity, phone);
        activity.showPhoneStage(phone);
        activity.requestVerification(phone);
    }

    @Override
    public void onFailed(NBSError error) {
        if (loading != null) {
            loading.hide();
        }
        showErr(activity, error);
    }
}
