package com.torsaza.framework.hd.os.android.ui.activity;

import android.widget.CompoundButton;

/**
 * "Normal pay" box of ChargingActivity's pay dialog: excludes the VIP-recharge box.
 */
class VipCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ChargingActivity activity;

    VipCheckListener(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.rechargeCheckBox.setChecked(false);
        }
    }
}
