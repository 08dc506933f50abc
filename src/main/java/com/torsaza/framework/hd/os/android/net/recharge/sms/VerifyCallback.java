package com.torsaza.framework.hd.os.android.net.recharge.sms;

import org.json.JSONArray;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;

/**
 * Area of the phone known (upid): SMSInterfaceActivity asks for the SMS order with phone, IMSI and
 * amount.
 */
class VerifyCallback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;
    private final String phone;
    private final WaitDialog loading;

    VerifyCallback(SMSInterfaceActivity activity, String phone, WaitDialog loading) {
        this.activity = activity;
        this.phone = phone;
        this.loading = loading;
    }

    @Override
    public void onFinished(Object result) {
        String upid = "";
        try {
            upid = ((JSONArray) result).getJSONObject(0).optString("upid", "");
        } catch (Exception e) {
            upid = "";
        }
        String imsi = SMSChargingActivity.getSubscriberId(activity);
        activity.submitTrade1(phone, imsi, activity.money, upid, loading);
    }

    @Override
    public void onFailed(NBSError error) {
        if (loading != null) {
            loading.hide();
        }
        showErr(activity, error);
    }
}
