package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// Stand-in for the gardatec pay SDK's BankCardCvvEditText: the card CVV field.
public class BankCardCvvEditText extends EditText {

    public BankCardCvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
