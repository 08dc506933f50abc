package com.torsaza.framework.hd.os.android.ui.activity;

import android.text.Spanned;

/**
 * One amount offered on RechargeActivity: coins, price in yuan, bonus text and the shown label.
 */
class PriceItem {
    String bonus;
    int amount;
    int price;
    Spanned label;

    PriceItem(RechargeActivity activity) {
    }
}
