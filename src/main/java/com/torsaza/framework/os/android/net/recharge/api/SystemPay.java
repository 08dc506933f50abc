package com.torsaza.framework.os.android.net.recharge.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gardatec.android.oneclickpay.open.IPayCallback;
import com.gardatec.android.oneclickpay.open.PayActivity;
import com.gardatec.android.oneclickpay.open.Tenpay;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;
import com.torsaza.framework.os.android.net.recharge.tenpay.TenPayParams;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * 调起各支付渠道：神州付充值卡（卡号卡密随订单交书城，trade op submittradeszf，回复 [{rs}]，"200" 为已受理，
 * 到账与否由订单状态决定），财付通一键支付（银行卡支付页 PayActivity），财付通 wap/html5 页面与解绑
 * （财付通服务无法接入：不可用，订单保持未付）。
 */
public class SystemPay {

    private static final String TENPAY_UNAVAILABLE = "银行卡一键支付服务暂不可用";

    public void ShenZhouFuPay(Context ctx, long bookmoney, String tid, String cardType, String cardNum,
                              String cardPswd, final PayApiCallBack callback, IFeedbackUI ui) {
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("op", "submittradeszf");
        query.put("vw", "nml");
        query.put("vsn", ApplicationInfo.version);
        query.put("ak", "tkr_android");
        query.put("tk", ApplicationInfo.nbsApi.getToken());
        query.put("tid", tid);
        query.put("amt", Long.toString(bookmoney));
        query.put("ct", cardType);
        query.put("cn", cardNum);
        query.put("cp", cardPswd);
        NBSApiCallback szfCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                String rs = null;
                try {
                    rs = ((JSONArray) result).getJSONObject(0).getString("rs");
                } catch (Exception e) {
                    rs = "-1";
                }
                callback.onFinished(rs);
            }

            @Override
            public void onFailed(NBSError error) {
                callback.onFailed(error);
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "com.torsaza.framework");
        new NBSApiExecuter(ctx).execute("trade", query, headers, szfCallback, ui);
    }

    /** 财付通一键支付：结果由支付页经 Tenpay.callback 交回。 */
    public void TenSDKPay(Context ctx, String timestamp, String bankNo, String token, String uid, String sign,
                          IPayCallback callback) {
        Tenpay.callback = callback;
        Intent intent = new Intent(ctx, PayActivity.class);
        intent.putExtra("token_id", token);
        intent.putExtra("bank_type", bankNo);
        intent.putExtra("bargainor_id", TenPayParams.USER_ID);
        intent.putExtra("user_id", uid);
        intent.putExtra("timestamp", timestamp);
        intent.putExtra("sign", sign);
        ctx.startActivity(intent);
    }

    public void TenWapPay(Context ctx, String token) {
        ToastHelper.show(ctx, "财付通支付暂不可用");
    }

    public void TenHtml5Pay(Context ctx, String token, String bankNo) {
        ToastHelper.show(ctx, "财付通支付暂不可用");
    }

    public void TenpayCloseBind(Context ctx, String timestamp, String bargainor, String uid, String bankType,
                                String sign, final IPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayCallback("-1", TENPAY_UNAVAILABLE);
                }
            }
        });
    }
}
