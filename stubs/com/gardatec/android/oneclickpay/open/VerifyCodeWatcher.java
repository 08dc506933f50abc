package com.gardatec.android.oneclickpay.open;

import android.text.Editable;
import android.text.TextWatcher;

// Stand-in for the gardatec pay SDK's VerifyCodeWatcher: on every change of the SMS-code fields, enables their confirm button only when filled.
public class VerifyCodeWatcher implements TextWatcher {

    private final PayActivity activity;

    public VerifyCodeWatcher(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateVerifyButtonState();
    }
}
