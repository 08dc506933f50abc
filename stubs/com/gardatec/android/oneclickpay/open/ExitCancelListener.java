package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's ExitCancelListener: "取消" in the give-up-payment dialog: stays on the pay screen.
public class ExitCancelListener implements DialogClickListener {

    private final PayActivity activity;

    public ExitCancelListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PayDialog dialog) {
        // nothing more: the dialog is closed
    }
}
