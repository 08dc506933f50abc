package com.gardatec.android.oneclickpay.open;

import com.gardatec.android.oneclickpay.open.request.RequestCallback;

// Stand-in for the gardatec pay SDK's CardInfoCallback: answer to VerifyCodeRequest (card details); a failure closes the spinner and shows the message.
public class CardInfoCallback implements RequestCallback {

    private final PayActivity activity;

    public CardInfoCallback(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String retCode, String retMsg) {
        activity.dismissLoading();
        activity.showToast(retMsg);
    }
}
