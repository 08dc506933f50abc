package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's ExitConfirmListener: "确定" in the give-up-payment dialog: closes
// the pay screen and reports the payment as cancelled (not paid) to Tenpay.callback.
public class ExitConfirmListener implements DialogClickListener {

    public static final String RET_CANCEL = "-2";

    private final PayActivity activity;

    public ExitConfirmListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PayDialog dialog) {
        activity.finish();
        if (Tenpay.callback != null) {
            Tenpay.callback.onPayCallback(RET_CANCEL, "用户取消支付");
        }
    }
}
