package com.torsaza.framework.hd.os.android.ui.activity;

import android.widget.CompoundButton;

/**
 * "Recharge VIP" box of ChargingActivity's pay dialog: excludes the normal-pay box.
 */
class CouponCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ChargingActivity activity;

    CouponCheckListener(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.normalCheckBox.setChecked(false);
        }
    }
}
