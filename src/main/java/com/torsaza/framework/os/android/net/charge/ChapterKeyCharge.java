package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.KeyInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 单章阅读的收费检查：向服务器要本章密钥（downloadcachekey）。免费章节回调 null，已购章节回调 KeyInfo；
 * 需购买时打开价格页（预加载时把价格信息交给调用者），购买成功后下载所购章节并回调带 "money" 前缀的 KeyInfo。
 */
public class ChapterKeyCharge extends XCharge {

    public ChapterKeyCharge(Context ctx) {
        super(ctx);
    }

    public void downloadCacheKey(final INBSApiCallback callback, final boolean isPreload) {
        if (mSubscribeInfo == null) {
            return;
        }
        paymentComplete = callback;
        NBSApiCallback cb = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj instanceof JSONArray) {
                    KeyInfo key = null;
                    try {
                        key = KeyInfo.fromJSON(((JSONArray) obj).getJSONObject(0));
                    } catch (Exception e) {
                    }
                    if (callback != null) {
                        callback.onFinished(key);
                    }
                } else if (obj instanceof NBSChapterBatchPayInfo) {
                    final NBSChapterBatchPayInfo info = (NBSChapterBatchPayInfo) obj;
                    if (isPreload) {
                        if (callback != null) {
                            callback.onFinished(info);
                        }
                    } else {
                        handler.post(new Runnable() {
                            public void run() {
                                openPricePage(info);
                            }
                        });
                    }
                } else if (callback != null) {
                    callback.onFinished(null);
                }
            }

            @Override
            public void onFailed(final NBSError err) {
                if (callback != null) {
                    callback.onFailed(err);
                }
            }
        };
        WaitDialog wait = isPreload ? null : new WaitDialog(ctx, true);
        ApplicationInfo.nbsApi.checkNeedKey(ctx, mSubscribeInfo.getVolumeID(),
                Integer.toString(mSubscribeInfo.getOrderID() + 1), mSubscribeInfo.getBookID(), null, cb, wait);
    }

    @Override
    protected void downChapterList(ArrayList<OnlineResourceItem> olist) {
        String key = null;
        for (OnlineResourceItem item : olist) {
            if (item.index == mSubscribeInfo.getOrderID()) {
                key = item.key;
            }
        }
        util.setInital(ApplicationInfo.nbsApi.getUserName(), mSubscribeInfo.getBookID(),
                mSubscribeInfo.getBookName(), new ArrayList<OnlineResourceItem>(olist));
        util.setFromReadDownload(true);
        util.setFlowTip(false);
        util.setTipsId(0);
        util.start();
        complete(new KeyInfo("money" + (key == null ? "" : key)));
    }
}
