package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's DialogClickListener: told which PayDialog button was pressed (the
// dialog is already closed).
public interface DialogClickListener {

    void onClick(PayDialog dialog);
}
