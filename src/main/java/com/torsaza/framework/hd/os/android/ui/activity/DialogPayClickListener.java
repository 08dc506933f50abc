package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;

/**
 * Pay button of ChargingActivity's pay dialog: buys VIP when that box is checked, else pays
 * normally (which leads to recharge while the balance is short).
 */
class DialogPayClickListener implements View.OnClickListener {
    private final ChargingActivity activity;
    private final ChoiceDialog dialog;

    DialogPayClickListener(ChargingActivity activity, ChoiceDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (activity.rechargeCheckBox.isChecked() && activity.vipPrices != null) {
            activity.purchaseVip();
        } else {
            activity.submitOrder(true, false);
        }
    }
}
