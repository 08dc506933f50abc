package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.RequestCallback;

// Stand-in for the gardatec pay SDK's InitCallback: answer to InitRequest; when the payment cannot start, an error dialog that ends the screen.
public class InitCallback implements RequestCallback {

    private final PayActivity activity;

    public InitCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String retCode, String retMsg) {
        activity.showErrorDialog(retCode, retMsg);
    }
}
