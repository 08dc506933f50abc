package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

/**
 * 书城页面提交的促销活动与会员申请（promotion 模块 submitpromotionuserpay）：活动 id、促销 id、支付方式。
 * 付费走支付服务（替身服务器回答未支付）。
 */
public class CheckPromotionCharge {
    private Context ctx;
    private NBSApiCallback callBack;

    public CheckPromotionCharge(Context ctx) {
        this.ctx = ctx;
    }

    public void setCallBack(NBSApiCallback callBack) {
        this.callBack = callBack;
    }

    public void getPromotion(int activityId, int promotionId, String payCorp, boolean isFast) {
        ApplicationInfo.nbsApi.doPromotion(ctx, Integer.toString(activityId), Integer.toString(promotionId),
                isFast ? "fast" : "confirmed", "amt", payCorp, callBack, new WaitDialog(ctx, true));
    }

    public void getVip(int activityId, int promotionId, String payCorp) {
        ApplicationInfo.nbsApi.doPromotion(ctx, Integer.toString(activityId), Integer.toString(promotionId),
                "confirmed", "vip", payCorp, callBack, new WaitDialog(ctx, true));
    }
}
