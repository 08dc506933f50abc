package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// Stand-in for the gardatec pay SDK's BankCardIdEditText: the card-number field; getBankCardId() gives its digits only.
public class BankCardIdEditText extends EditText {

    public BankCardIdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getBankCardId() {
        return getText().toString().replaceAll("\\D", "");
    }
}
