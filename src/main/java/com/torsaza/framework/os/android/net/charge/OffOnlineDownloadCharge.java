package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.util.BuyInfo;

/**
 * 离线预下载：用户记住了自动购买的章数时，不弹价格页，直接按该章数购买并在后台下载。
 */
public class OffOnlineDownloadCharge extends BatchDownMenuCharge {
    private int defaultNum;

    public OffOnlineDownloadCharge(Context ctx) {
        super(ctx);
    }

    public void setDefaultNum(int num) {
        defaultNum = num;
    }

    public void onOffOnlineReadDown(INBSApiCallback callback) {
        paymentComplete = callback;
        BuyInfo buyInfo = new BuyInfo();
        buyInfo.canDownCount = defaultNum;
        buyInfo.isRemenberPay = true;
        buyInfo.pmd = "amt";
        buyInfo.cacheflag = 1;
        buyInfo.dateTime = "3000-01-01";
        util.setFlowTip(false);
        util.setTipsId(0);
        onConfirmBuy(buyInfo);
    }
}
