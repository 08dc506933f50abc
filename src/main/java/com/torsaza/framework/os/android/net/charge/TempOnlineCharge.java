package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;

/**
 * 临时在线阅读时的批量购买：按记住的默认章数询价并打开价格页。
 */
public class TempOnlineCharge extends BatchDownMenuCharge {
    private int defaultNum;

    public TempOnlineCharge(Context ctx) {
        super(ctx);
    }

    public void setDefaultNum(int num) {
        defaultNum = num;
    }

    public void onTempOnlineCharge(INBSApiCallback callback) {
        paymentComplete = callback;
        askBatchPrice(defaultNum);
    }
}
