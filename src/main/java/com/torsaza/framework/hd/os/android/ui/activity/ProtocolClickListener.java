package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;

/**
 * VIP link of RechargeActivity: opens the VIP page of the store.
 */
class ProtocolClickListener implements View.OnClickListener {
    private final RechargeActivity activity;

    ProtocolClickListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OnlineBookStoreActivity.open(activity, NBSConstant.URL_BOOK_STORE + "User/VIP/", null, null, 0);
    }
}
