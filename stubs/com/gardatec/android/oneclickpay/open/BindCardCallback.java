package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.RequestCallback;

// Stand-in for the gardatec pay SDK's BindCardCallback: answer to BindCardRequest (bind card / pay with bound card); a failure closes the spinner and shows the payment-error dialog.
public class BindCardCallback implements RequestCallback {

    private final PayActivity activity;

    public BindCardCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String retCode, String retMsg) {
        activity.dismissLoading();
        activity.showPayErrorDialog(retCode, retMsg);
    }
}
