package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's PayErrorDialogListener: "确定" in a payment-error dialog: the
// screen ends (and reports the code) only for the codes PayActivity.handleErrorCode ends on.
public class PayErrorDialogListener implements DialogClickListener {

    private final PayActivity activity;
    private final String retCode;
    private final String desc;

    public PayErrorDialogListener(PayActivity activity, String retCode, String desc) {
        this.activity = activity;
        this.retCode = retCode;
        this.desc = desc;
    }

    @Override
    public void onClick(PayDialog dialog) {
        activity.handleErrorCode(retCode, desc);
    }
}
