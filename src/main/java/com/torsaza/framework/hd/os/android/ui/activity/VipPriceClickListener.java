package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

/**
 * A VIP price tapped in ChargingActivity's pay dialog becomes the selected one.
 */
class VipPriceClickListener implements View.OnClickListener {
    private final ChargingActivity activity;

    VipPriceClickListener(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        for (int i = 0; i < activity.vipPriceViews.length; i++) {
            activity.vipPriceViews[i].setSelected(i == index);
        }
        activity.selectedVipIndex = index;
    }
}
