package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// Stand-in for the gardatec pay SDK's BankCardValidThruEditText: the card expiry field (YYMM);
// getValidThru() gives its digits only.
public class BankCardValidThruEditText extends EditText {

    public BankCardValidThruEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValidThru() {
        return getText().toString().replaceAll("\\D", "");
    }
}
