package com.torsaza.framework.hd.os.android.net.recharge;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.recharge.query.QueryMode;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.recharge.PaySDk;

/**
 * 提交充值订单：转成 PayInfo 交支付渠道（银行卡走财付通一键支付，支付宝、财付通、微信走快捷支付）；
 * 按订单号查询到账。
 */
public class RechargeClient {

    private Context mContext;

    public RechargeClient(Context context) {
        mContext = context;
    }

    public void submitOrder(RechargeOrder order, NBSApiCallback callback) {
        PayInfo info = new PayInfo();
        info.isfastPay = order.needNotify;
        info.info = order.subject;
        info.channalId = order.payType;
        info.channal = order.payTypeName;
        info.bookMoney = order.amount;
        info.user_id = order.userToken;
        PaySDk sdk = new PaySDk(mContext);
        if (order.payType == 1) {
            sdk.TenpaySDKPay(info, callback);
        } else {
            sdk.FastPay(info, callback);
        }
    }

    public void queryOrder(QueryMode mode, String userIdHash, String queryKey, NBSApiCallback callback) {
        ApplicationInfo.nbsApi.checkTradeOrderStatus(mContext, queryKey, callback, null);
    }
}
