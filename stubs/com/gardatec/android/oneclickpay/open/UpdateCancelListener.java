package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's UpdateCancelListener: "取消" in the expired-card dialog: only closes the dialog (no payment).
public class UpdateCancelListener implements DialogClickListener {

    private final PayActivity activity;

    public UpdateCancelListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PayDialog dialog) {
        // nothing more: the dialog is closed
    }
}
