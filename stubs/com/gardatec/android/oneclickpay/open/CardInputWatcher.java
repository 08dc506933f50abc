package com.gardatec.android.oneclickpay.open;

import android.text.Editable;
import android.text.TextWatcher;

// Stand-in for the gardatec pay SDK's CardInputWatcher: on every change of a new-card field, enables the next button only when the fields are filled.
public class CardInputWatcher implements TextWatcher {

    private final PayActivity activity;

    public CardInputWatcher(PayActivity activity) {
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
        activity.updateBankNextState();
    }
}
