package com.torsaza.framework.advert;

import android.content.Context;
import android.view.View;

import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;

/**
 * Stand-in for the advert manager (ad SDKs are not built and the server's adverts are off): no
 * advert is ever loaded, so the shelf shows no advert row, the exit dialog shows no advert and
 * preLoadAdvert reports "no advert" through onFailed.
 */
public class AdverInfoManager {

    private static final AdverInfoManager instance = new AdverInfoManager();

    public static AdverInfoManager getInstance() {
        return instance;
    }

    public void preLoadAdvert(Context context, int type, NBSApiCallback callback) {
        if (callback != null) {
            NBSError err = new NBSError();
            err.errCode = 0;
            err.errMsg = "no advert";
            callback.onFailed(err);
        }
    }

    public AdvertInfo getAdvertInfoByType(int type) {
        return null;
    }

    // 书架第一行的广告项（没有广告时为 null）
    public ListItem addAdvert() {
        return null;
    }

    public int getItemViewType() {
        return 0;
    }

    public int getAdvertType() {
        return 0;
    }

    public void doExpose(Context context, View view, AdvertInfo advert) {
    }

    public void doAdvertLongClick(Context context, NBSApiCallback callback) {
    }

    public void openWAP(Context context, AdvertInfo advert) {
    }
}
