package com.gardatec.android.oneclickpay.open;

import android.text.Editable;
import android.text.TextWatcher;

// Stand-in for the gardatec pay SDK's ExpireInputWatcher: on every change of the expiry-update fields, enables their submit button only when filled.
public class ExpireInputWatcher implements TextWatcher {

    private final PayActivity activity;

    public ExpireInputWatcher(PayActivity activity) {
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
        activity.updateExpireButtonState();
    }
}
