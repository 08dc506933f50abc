package com.torsaza.framework.os.android.net.recharge.sms.cmcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

/**
 * 移动话费（WAP 计费）支付：签名原文由订单号与计费代码组成；下单、取验证码、确认支付要走移动的计费网关，
 * 这里接不到该网关：答复结果码 GATEWAY_UNAVAILABLE（不是 "200"），订单保持未付。
 */
public class CMCCPay {

    public static final String GATEWAY_UNAVAILABLE = "503";

    private Handler handler = new Handler(Looper.getMainLooper());

    /** 交书城签名的原文。 */
    public String getPrSign(String tid, String feeCode) {
        return "orderId=" + tid + "&feeCode=" + feeCode;
    }

    public void readyPay(Context ctx, String tid, String feeCode, String time, String sign,
                         final NBSApiCallback callback, IFeedbackUI ui) {
        final CMCCOrder order = new CMCCOrder();
        order.ResultCode = GATEWAY_UNAVAILABLE;
        answer(callback, order);
    }

    public void obtainSMS(Context ctx, String url, String phone, final NBSApiCallback callback, WaitDialog wait) {
        SMSOrder order = new SMSOrder();
        order.ResultCode = GATEWAY_UNAVAILABLE;
        answer(callback, order);
    }

    public void comfirmPay(Context ctx, String url, String code, final NBSApiCallback callback, IFeedbackUI ui) {
        answer(callback, GATEWAY_UNAVAILABLE);
    }

    private void answer(final NBSApiCallback callback, final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished(result);
                }
            }
        });
    }
}
