package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.model.data.BookBuyInfo;
import com.torsaza.framework.hd.os.android.model.data.CouponInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Price of the next 30 chapters for ChargingActivity (the server's batch quote): per-chapter prices
 * from the word counts, whole-book price, balances and the VIP discount; then the screen is redrawn.
 */
class VipOrderCallback extends NBSApiCallback {
    private final ChargingActivity activity;

    VipOrderCallback(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (result instanceof NBSChapterBatchPayInfo) {
            NBSChapterBatchPayInfo quote = (NBSChapterBatchPayInfo) result;
            BookBuyInfo info = activity.bookBuyInfo;
            info.chargeType = "book".equalsIgnoreCase(quote.bookType) ? "book" : "chapter";
            info.bookPrice = quote.wholeBookPrice;
            info.balance = quote.cashBalance;
            info.giftBalance = quote.couponBalance;
            info.vipRate = quote.vipDiscount / 100f;
            info.chapterOffset = quote.startOrder;
            info.chapterData = new int[quote.words.length];
            for (int i = 0; i < quote.words.length; i++) {
                info.chapterData[i] = (quote.words[i] * quote.kiloCharPrice + 999) / 1000;
            }
            if (quote.getVipCard() != null) {
                CouponInfo vip = new CouponInfo();
                vip.id = quote.getVipCard().pmid;
                vip.serial = quote.getVipCard().upmid;
                vip.type = "vip";
                vip.name = "会员";
                vip.discount = Float.toString(info.vipRate);
                info.coupons = new CouponInfo[]{vip};
            }
            activity.initCoupons();
        }
        activity.refreshViews();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
