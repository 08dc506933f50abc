package com.torsaza.framework.advert;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.config.ViewerSetting;

/**
 * Stand-in for the in-book advert pages (TXT, landscape): no advert SDK is built, so no page is
 * ever an advert page and there is nothing to show or release.
 */
public class AdvertDisplayManager {
    private static final AdvertDisplayManager instance = new AdvertDisplayManager();

    // 已显示的广告数
    public int mAdNumber = 0;

    public static AdvertDisplayManager getInstance() {
        return instance;
    }

    public void init(ViewerSetting setting) {
    }

    public void resetViewSetting(ViewerSetting setting) {
    }

    public void jumpPage(KJViewer viewer, boolean next) {
    }

    public void setIfAdPage(KJViewer viewer, TextPage page) {
        page.isAdvertPage = false;
    }

    public Bitmap getDisplayBitmap(Context context) {
        return null;
    }

    public View getAdView() {
        return null;
    }

    public void releaseAllResource() {
        mAdNumber = 0;
    }
}
