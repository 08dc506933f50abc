package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

import java.util.ArrayList;

/**
 * 批量购买/下载章节（阅读菜单、书架的“批量下载”）：向服务器询价（downloadbatchcachekey，未确认），
 * 打开价格页；确认购买后下载所购章节并回调调用者。
 */
public class BatchDownMenuCharge extends XCharge {

    public BatchDownMenuCharge(Context ctx) {
        super(ctx);
    }

    public void onClickBatchDownMenu(INBSApiCallback callback) {
        paymentComplete = callback;
        askBatchPrice(mSubscribeInfo == null ? 0 : mSubscribeInfo.getMaxCount());
    }

    /**
     * 询问从认购章节起 count 章的价格，拿到价格信息后打开价格页。
     */
    protected void askBatchPrice(int count) {
        if (mSubscribeInfo == null) {
            showTips(R.string.js_all_error);
            return;
        }
        NBSApiCallback cb = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj instanceof NBSChapterBatchPayInfo) {
                    final NBSChapterBatchPayInfo info = (NBSChapterBatchPayInfo) obj;
                    handler.post(new Runnable() {
                        public void run() {
                            openPricePage(info);
                        }
                    });
                } else {
                    showTips(R.string.js_all_error);
                }
            }

            @Override
            public void onFailed(final NBSError err) {
                handler.post(new Runnable() {
                    public void run() {
                        showErr(ctx, err);
                    }
                });
            }
        };
        ApplicationInfo.nbsApi.downBatchChapter(ctx, mSubscribeInfo.getBookID(), mSubscribeInfo.getVolumeID(),
                mSubscribeInfo.getOrderID(), count, true, null, false, "amt", null, null, null, cv, coid, rwy, 0,
                cb, new WaitDialog(ctx, true));
    }

    @Override
    protected void downChapterList(ArrayList<OnlineResourceItem> olist) {
        // 所购章节的密钥也记到阅读中的这本书上：阅读器凭密钥从离线缓存读已购章节
        OnlineResource open = BookInfoManager.getInstance().getCurrentOnlineResource();
        for (OnlineResourceItem item : olist) {
            if (open != null && mSubscribeInfo.getBookID().equals(open.id) && open.getItem(item.index) != null) {
                open.getItem(item.index).setKey(item.key);
            }
        }
        util.setInital(ApplicationInfo.nbsApi.getUserName(), mSubscribeInfo.getBookID(),
                mSubscribeInfo.getBookName(), new ArrayList<OnlineResourceItem>(olist));
        util.start();
        complete(olist);
    }
}
