package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.RequestCallback;

// Stand-in for the gardatec pay SDK's ConfirmPayCallback: answer to ConfirmPayRequest (pay with SMS code); a failure closes the spinner and shows the payment-error dialog.
public class ConfirmPayCallback implements RequestCallback {

    private final PayActivity activity;

    public ConfirmPayCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String retCode, String retMsg) {
        activity.dismissLoading();
        activity.showPayErrorDialog(retCode, retMsg);
    }
}
