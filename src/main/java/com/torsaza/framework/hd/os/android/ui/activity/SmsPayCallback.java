package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.net.recharge.sms.SMSFormat;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Result of the SMS recharge of RechargeActivity (ComAutoSms): 200 or none is done; 500 or an
 * order that needs the phone number opens the SMS charging screen; 1001 means no SMS pay here.
 */
class SmsPayCallback extends NBSApiCallback {
    private final Activity activity;
    private final WaitDialog wait;
    private final NBSApiCallback finishCallback;
    private final int money;
    private final int price;

    SmsPayCallback(RechargeActivity activity, WaitDialog wait, NBSApiCallback finishCallback, int money, int price) {
        this.activity = activity;
        this.wait = wait;
        this.finishCallback = finishCallback;
        this.money = money;
        this.price = price;
    }

    @Override
    public void onFinished(Object result) {
        if (wait != null) {
            wait.hide();
        }
        if (result == null || (result instanceof Integer && ((Integer) result).intValue() == 200)) {
            finishCallback.onFinished(null);
        } else if (result instanceof SMSFormat
                || (result instanceof Integer && ((Integer) result).intValue() == 500)) {
            CallBackWapJSCatch.reset();
            CallBackWapJSCatch.setCallBack(null, finishCallback);
            RechargeActivity recharge = (RechargeActivity) activity;
            SMSChargingActivity.open(activity, money, price, recharge.goodsName, recharge.userId);
        } else if (result instanceof Integer && ((Integer) result).intValue() == 1001) {
            ToastHelper.show(activity, "不支持短信支付");
        }
    }
}
