package com.torsaza.framework.hd.os.android.net.api;

import android.app.Activity;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.recharge.PaySDk;

/**
 * 购买会员：一档会员价作为充值订单（pmid 为套餐）交支付渠道（支付宝、财付通、微信），结果交给 callback。
 */
public class VipPayRequest {

    private Activity mActivity;
    private NBSApiCallback callback;

    public VipPayRequest(Activity activity) {
        mActivity = activity;
    }

    public void setCallback(NBSApiCallback callback) {
        this.callback = callback;
    }

    public void purchase(long productId, long planId, String channel) {
        PayInfo info = new PayInfo();
        info.isfastPay = true;
        info.info = "会员" + productId;
        info.pmid = Long.toString(planId);
        info.channal = channel;
        try {
            info.channalId = Integer.parseInt(channel);
        } catch (Exception e) {
            info.channalId = 2;
        }
        new PaySDk(mActivity).FastPay(info, callback);
    }
}
