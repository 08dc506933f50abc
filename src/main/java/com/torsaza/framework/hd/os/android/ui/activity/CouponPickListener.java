package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.DialogInterface;

/**
 * Coupon picked on ChargingActivity (0 = none): the price follows.
 */
class CouponPickListener implements DialogInterface.OnClickListener {
    private final ChargingActivity activity;
    private final String[] names;

    CouponPickListener(ChargingActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.selectedCouponIndex = which;
        activity.couponNameText.setText(names[which]);
        activity.updateCouponViews();
    }
}
