package com.gardatec.android.oneclickpay.open;

import android.view.View;
import android.widget.EditText;

// Stand-in for the gardatec pay SDK's FieldFocusListener: when a card field gets the focus, shows the
// screen's number pad and scrolls the field into view.
public class FieldFocusListener implements View.OnFocusChangeListener {

    private final PayActivity activity;

    public FieldFocusListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.keyboardWindow.setVisibility(View.VISIBLE);
            activity.scrollToField((EditText) view);
        }
    }
}
