package com.torsaza.framework.hd.os.android.net.recharge.sms;

import org.json.JSONArray;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * SMS order of SMSInterfaceActivity: type 2 (pay with an SMS code) shows the code panel, type 1
 * (pay by sending an SMS) the confirm panel.
 */
class Trade1Callback extends NBSApiCallback {
    private final SMSInterfaceActivity activity;
    private final WaitDialog loading;

    Trade1Callback(SMSInterfaceActivity activity, WaitDialog loading) {
        this.activity = activity;
        this.loading = loading;
    }

    @Override
    public void onFinished(Object result) {
        if (loading != null) {
            loading.hide();
        }
        try {
            activity.order = PayOrder.fromJSON(((JSONArray) result).getJSONObject(0));
        } catch (Exception e) {
            activity.order = null;
            ToastHelper.show(activity, "生成订单获取失败");
            return;
        }
        if (activity.order.orderType == 2) {
            activity.showCodePanel();
        } else {
            activity.showWaitPanel();
        }
    }

    @Override
    public void onFailed(NBSError error) {
        if (loading != null) {
            loading.hide();
        }
        showErr(activity, error);
    }
}
