package com.torsaza.framework.os.android.net.charge;

import android.content.Context;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.BuyInfo;

import org.json.JSONObject;

/**
 * 书城的批量下载：免费章节批量下载（书城详情页的 JSON：oid、bid、bn、count、svid、cv、coid、rwy）询价后打开价格页；
 * 免版权书按默认章数直接下载（不弹价格页）。
 */
public class BookStoreDownCharge extends BatchDownMenuCharge {
    private int defaultNum;
    private String bookName;

    public BookStoreDownCharge(Context ctx) {
        super(ctx);
    }

    public void setDefaultNum(int num) {
        defaultNum = num;
    }

    public void setBookName(String name) {
        bookName = name;
    }

    public void onBookStoreBKDetailDown(String json, NBSBookInfo info) {
        try {
            JSONObject obj = new JSONObject(json);
            String svid = obj.optString("svid");
            if ("0".equals(svid) && info.vols != null && info.vols.size() > 0) {
                svid = info.vols.get(0).id;
            }
            SubscribeChapterInfo sci = new SubscribeChapterInfo(obj.optInt("oid"), info.id, info.name, svid, info.name);
            sci.setMaxCount(info.volumeCount);
            setSubscribeInfo(sci);
            setBookInfo(info);
            paymentComplete = null;
            askBatchPrice(info.volumeCount);
        } catch (Exception e) {
            showTips(R.string.json_error_txt);
        }
    }

    public void withoutCopyRightChapterDownload(int count, int defaultNum, NBSBookInfo info, boolean isSelectPayAll,
                                                NBSApiCallback callback) {
        String vid = null;
        String vname = null;
        if (info.vols != null && info.vols.size() > count && count >= 0) {
            vid = info.vols.get(count).id;
            vname = info.vols.get(count).name;
        }
        SubscribeChapterInfo sci = new SubscribeChapterInfo(count, info.id, info.name, vid, vname);
        sci.setMaxCount(info.volumeCount);
        setSubscribeInfo(sci);
        setChannl(info.cv, info.coid, info.rwy);
        paymentComplete = callback;
        util.setCopyRight(true);
        BuyInfo buyInfo = new BuyInfo();
        buyInfo.canDownCount = isSelectPayAll ? info.volumeCount - count : defaultNum;
        buyInfo.pmd = "amt";
        buyInfo.cacheflag = 1;
        buyInfo.dateTime = "3000-01-01";
        onConfirmBuy(buyInfo);
    }
}
