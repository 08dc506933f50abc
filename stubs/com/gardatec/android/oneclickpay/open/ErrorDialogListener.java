package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's ErrorDialogListener: "确定" in an error dialog (e.g. the payment
// could not start): closes the pay screen and reports the code and message (not paid) to Tenpay.callback.
public class ErrorDialogListener implements DialogClickListener {

    private final PayActivity activity;
    private final String retCode;
    private final String desc;

    public ErrorDialogListener(PayActivity activity, String retCode, String desc) {
        this.activity = activity;
        this.retCode = retCode;
        this.desc = desc;
    }

    @Override
    public void onClick(PayDialog dialog) {
        activity.finish();
        if (Tenpay.callback != null) {
            Tenpay.callback.onPayCallback(retCode, desc);
        }
    }
}
