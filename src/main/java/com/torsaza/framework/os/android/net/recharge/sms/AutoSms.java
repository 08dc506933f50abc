package com.torsaza.framework.os.android.net.recharge.sms;

import android.content.Context;
import android.telephony.SmsManager;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * 直接发送订单短信（SmsManager）。回调 onFinished(Integer)：单条 1 为已交系统发送、0 为失败；
 * 多条为发出的条数。
 */
public class AutoSms {

    private Context mContext;

    public AutoSms(Context context) {
        mContext = context;
    }

    /** type：短信条数的约定（调用方都给 1，一条短信）。 */
    public void autoSendSMS(String to, String msg, NBSApiCallback callback, int type) {
        int sent = send(to, msg) ? 1 : 0;
        if (callback != null) {
            callback.onFinished(Integer.valueOf(sent));
        }
    }

    public void autoSendArrySms(String to, String[] msgs, NBSApiCallback callback) {
        int sent = 0;
        if (msgs != null) {
            for (String msg : msgs) {
                if (send(to, msg)) {
                    sent++;
                }
            }
        }
        if (callback != null) {
            callback.onFinished(Integer.valueOf(sent));
        }
    }

    private boolean send(String to, String msg) {
        if (to == null || to.length() == 0 || msg == null || msg.length() == 0) {
            return false;
        }
        try {
            SmsManager.getDefault().sendTextMessage(to, null, msg, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
