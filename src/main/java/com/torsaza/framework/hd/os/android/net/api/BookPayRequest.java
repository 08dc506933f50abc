package com.torsaza.framework.hd.os.android.net.api;

import android.app.Activity;
import android.content.Intent;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.util.PayParams;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

/**
 * 章节购买：取书的详情；把确定的购买参数作为结果交回打开购买页的界面（由它下单）。
 */
public class BookPayRequest {

    private Activity mActivity;

    public BookPayRequest(Activity activity) {
        mActivity = activity;
    }

    public void requestBook(String bookId, NBSApiCallback callback, WaitDialog loading) {
        ApplicationInfo.nbsApi.getBookDetail(mActivity, bookId, callback, loading);
    }

    /** ok 为 true 时结果 RESULT_OK，extras：chapterCount、autoBuy、amount、payType、couponId、couponSerial。 */
    public static void startPay(Activity activity, boolean ok, PayParams params) {
        Intent data = new Intent();
        data.putExtra("chapterCount", params.chapterCount);
        data.putExtra("autoBuy", params.autoBuy);
        data.putExtra("amount", params.amount);
        data.putExtra("payType", params.payType);
        data.putExtra("couponId", params.couponId);
        data.putExtra("couponSerial", params.couponSerial);
        activity.setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
