package com.torsaza.framework.os.android.net.recharge.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付宝快捷支付：书城下单（trade op aopalipay，回复 [{tid, orderinfo}]），把订单串交给支付宝 SDK，
 * resultStatus "9000" 时通知书城快捷支付渠道并回调 PayInfo；其余结果提示未完成。
 */
public class AliPaySDK {

    private Context mContext;
    private PayInfo info;
    private INBSApiCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AliPaySDK(Context context, PayInfo info, INBSApiCallback callback) {
        this.mContext = context;
        this.info = info;
        this.callback = callback;
    }

    public void alipaySDKPay() {
        final WaitDialog wait = new WaitDialog(mContext, true);
        wait.show();
        ApplicationInfo.nbsApi.getAlipayInnerOrder(mContext, info, new NBSApiCallback() {
            @Override
            public void onFinished(Object ret) {
                wait.hide();
                try {
                    JSONObject obj = ((JSONArray) ret).getJSONObject(0);
                    info.kingToken = obj.getString("tid");
                    pay(obj.optString("orderinfo"));
                } catch (Exception e) {
                    ToastHelper.show(mContext, "生成订单异常");
                }
            }

            @Override
            public void onFailed(NBSError err) {
                wait.hide();
                showErr(mContext, err);
            }
        });
    }

    private void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask task = new PayTask(mContext instanceof Activity ? (Activity) mContext : null);
                final Map<String, String> result = task.payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result.get("resultStatus"), result.get("memo"));
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String status, String memo) {
        if ("9000".equals(status)) {
            ToastHelper.show(mContext, "支付成功");
            String pscid = info.pscid > 0 ? Integer.toString(info.pscid) : null;
            String tpcid = info.tpcid > 0 ? Integer.toString(info.tpcid) : null;
            ApplicationInfo.nbsApi.SubmitFastPayInfo(mContext, info.isfastPay, Integer.toString(info.channalId),
                    info.kingToken, pscid, tpcid, null, null);
            if (callback != null) {
                callback.onFinished(info);
            }
        } else {
            ToastHelper.show(mContext, "支付未完成" + (memo == null ? "" : "：" + memo));
        }
    }
}
