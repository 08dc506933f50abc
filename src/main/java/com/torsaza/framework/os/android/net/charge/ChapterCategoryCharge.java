package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;

import java.util.ArrayList;

/**
 * 书城“阅读/整本下载”的收费：一章（序号 >= 0）按单章密钥检查（见 ChapterKeyCharge），
 * 整本（序号 -1）询整本价格并打开价格页，购买成功后回调 "ok"。
 */
public class ChapterCategoryCharge extends BatchDownMenuCharge {

    public ChapterCategoryCharge(Context ctx) {
        super(ctx);
    }

    public void onClickChapterCategory(INBSApiCallback callback) {
        if (mSubscribeInfo != null && mSubscribeInfo.getOrderID() >= 0) {
            ChapterKeyCharge keyCharge = new ChapterKeyCharge(ctx);
            keyCharge.setSubscribeInfo(mSubscribeInfo);
            keyCharge.setDlgDismissListener(mDimissListener);
            if (bookInfo != null) {
                keyCharge.setBookInfo(bookInfo);
            }
            keyCharge.downloadCacheKey(callback, false);
            return;
        }
        paymentComplete = callback;
        askBatchPrice(mSubscribeInfo == null ? 0 : mSubscribeInfo.getMaxCount());
    }

    @Override
    protected void downChapterList(ArrayList<OnlineResourceItem> olist) {
        complete("ok");
    }
}
