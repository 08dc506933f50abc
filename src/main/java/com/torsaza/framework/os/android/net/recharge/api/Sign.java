package com.torsaza.framework.os.android.net.recharge.api;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.tenpay.TenPayParams;

import java.util.Map;
import java.util.TreeMap;

/**
 * 财付通请求的签名：参数按名排序拼成 k=v&...，交书城的私钥签名（system op getprivatekey，
 * pks tenpay，pkt md5），回调得到签名串（tcttr）。
 */
public class Sign {

    public static void getTenpaySDKPaySign(Context ctx, String timestamp, String bankNo, String token,
                                           String uid, NBSApiCallback callback, IFeedbackUI ui) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("bank_type", bankNo);
        params.put("bargainor_id", TenPayParams.USER_ID);
        params.put("timestamp", timestamp);
        params.put("token_id", token);
        params.put("user_id", uid);
        sign(ctx, params, callback, ui);
    }

    public static void getTenpayTokenSign(Context ctx, int channelId, String tid, String amount, String subject,
                                          String body, NBSApiCallback callback, IFeedbackUI ui) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("attach", TenPayParams.getCallBackUrl());
        params.put("bargainor_id", TenPayParams.USER_ID);
        params.put("channel_id", Integer.toString(channelId));
        params.put("desc", body);
        params.put("sp_billno", tid);
        params.put("subject", subject);
        params.put("total_fee", amount);
        sign(ctx, params, callback, ui);
    }

    public static void getTenpayCloseBindSign(Context ctx, String timestamp, String bargainor, String uid,
                                              String bankType, NBSApiCallback callback, IFeedbackUI ui) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("bank_type", bankType);
        params.put("bargainor_id", bargainor);
        params.put("timestamp", timestamp);
        params.put("user_id", uid);
        sign(ctx, params, callback, ui);
    }

    private static void sign(Context ctx, TreeMap<String, String> params, NBSApiCallback callback, IFeedbackUI ui) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null || e.getValue().length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        ApplicationInfo.nbsApi.Sign(ctx, sb.toString(), "tenpay", "md5", callback, ui);
    }
}
