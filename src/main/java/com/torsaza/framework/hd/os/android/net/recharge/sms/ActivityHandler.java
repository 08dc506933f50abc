package com.torsaza.framework.hd.os.android.net.recharge.sms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Main-thread handler of SMSInterfaceActivity: countdown ticks (1), order-status checks while
 * waiting for the payment (2) and the end of that wait with no payment (3).
 */
class ActivityHandler extends Handler {
    static final int MSG_COUNTDOWN = 1;
    static final int MSG_QUERY = 2;
    static final int MSG_TIMEOUT = 3;

    private final SMSInterfaceActivity activity;

    ActivityHandler(SMSInterfaceActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_COUNTDOWN:
            if (activity.countdown > 0) {
                activity.getCodeText.setText(activity.countdown + "秒后重新获取");
            } else {
                activity.getCodeText.setText("获取验证码");
            }
            break;
        case MSG_QUERY:
            if (activity.order != null) {
                activity.queryPayResult();
            }
            break;
        case MSG_TIMEOUT:
            if (activity.loadingDialog != null) {
                activity.loadingDialog.hide();
                activity.loadingDialog = null;
            }
            activity.setPayEnabled(true);
            ToastHelper.show(activity, "未查询到支付结果，订单未支付");
            break;
        }
    }
}
