package com.torsaza.framework.os.android.net.recharge.sms.cucc;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * 联通小额（短信验证码）支付：书城转发的取验证码与凭验证码下单（trade ops submittradecuccGetSMScode、
 * submittradecuccQuitOrderBySMScode）。
 */
public class CUCCPay {

    /** 交书城签名的原文（取书城时间）。 */
    public String getPrSign() {
        return "cucc";
    }

    public void getSMScode(Context ctx, String phone, int yuan, String tid, String time, NBSApiCallback callback) {
        ApplicationInfo.nbsApi.getCUCCSMScode(ctx, phone, yuan, tid, time, callback, null);
    }

    public void sendSMSCode(Context ctx, String code, String phone, int yuan, String tid, String time,
                            NBSApiCallback callback) {
        ApplicationInfo.nbsApi.sendCUCCSMScode(ctx, code, phone, yuan, tid, time, callback, null);
    }
}
