package com.torsaza.framework.os.android.ui.activity;

import android.os.Bundle;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;

/**
 * Membership (VIP) screen of the user centre: the store's "User/VIP" page.
 */
public class ApplyMemberActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle args) {
        super.initContentView(args);
        setTitle(getString(R.string.member_title));
        WapView wap = new WapView(this);
        setContentView(wap);
        String url = ApplicationInfo.nbsApi.getActivityUrl(this, "User/VIP");
        if (url != null) {
            wap.openWAP(url, null, null);
        }
    }
}
