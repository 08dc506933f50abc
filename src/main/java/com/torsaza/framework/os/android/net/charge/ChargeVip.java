package com.torsaza.framework.os.android.net.charge;

import android.content.Context;
import android.content.Intent;

/**
 * 包月（会员）开通完成的通知：充值页付费成功后发出广播，等待中的包月价格页据此继续。
 */
public class ChargeVip {
    public static final String COMPLETE_VIP = "com.torsaza.complete.vip";

    public static void completeNotify(Context ctx) {
        Intent intent = new Intent(COMPLETE_VIP);
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }
}
