package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.DialogInterface;
import android.view.View;

/**
 * Chapter count picked on ChargingActivity (1/10/20/30, at most the chapters left): prices and
 * texts follow.
 */
class ChapterPickListener implements DialogInterface.OnClickListener {
    private final ChargingActivity activity;
    private final String[] items;
    private final int[] pickCounts;

    ChapterPickListener(ChargingActivity activity, String[] items, int[] pickCounts) {
        this.activity = activity;
        this.items = items;
        this.pickCounts = pickCounts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int count = pickCounts[which];
        activity.buyCount = count > activity.remainingCount ? activity.remainingCount : count;
        activity.updateSubscribeText();
        activity.updateCouponViews();
        activity.autoBuyCheckBox.setVisibility(activity.buyCount == 1 ? View.GONE : View.VISIBLE);
    }
}
