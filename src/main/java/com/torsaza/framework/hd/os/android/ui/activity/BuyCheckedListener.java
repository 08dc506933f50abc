package com.torsaza.framework.hd.os.android.ui.activity;

import android.widget.CompoundButton;

/**
 * VIP box of ChargingActivity: the subscription text follows the choice.
 */
class BuyCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final ChargingActivity activity;

    BuyCheckedListener(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateSubscribeText();
    }
}
