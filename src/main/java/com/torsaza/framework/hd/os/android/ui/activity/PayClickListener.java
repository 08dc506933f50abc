package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Pay button of RechargeActivity: the chosen channel and amount go to pay().
 */
class PayClickListener implements View.OnClickListener {
    private final RechargeActivity activity;

    PayClickListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int channel = activity.getSelectedChannel();
        if (channel < 0) {
            ToastHelper.show(activity, "请选择支付方式");
            return;
        }
        if (activity.priceItems == null || activity.priceItems.length == 0) {
            ToastHelper.show(activity, "充值金额不正确");
            return;
        }
        int pos = activity.moneySelector.getSelectedIndex();
        if (pos < 0 || pos >= activity.priceItems.length) {
            ToastHelper.show(activity, "请选择充值金额");
            return;
        }
        activity.pay(channel, activity.priceItems[pos].amount);
    }
}
