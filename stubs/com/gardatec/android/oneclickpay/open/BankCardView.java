package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// Stand-in for the gardatec pay SDK's BankCardView: shows the bound card on the pay-with-bound-card page.
public class BankCardView extends TextView {

    public BankCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
