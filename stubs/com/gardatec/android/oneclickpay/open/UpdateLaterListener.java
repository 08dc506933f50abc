package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's UpdateLaterListener: "暂不更新" in the card-expires-soon dialog: pays with the bound card now, without the warning.
public class UpdateLaterListener implements DialogClickListener {

    private final PayActivity activity;

    public UpdateLaterListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PayDialog dialog) {
        activity.expireWarningPending = false;
        activity.confirmPayButton.performClick();
    }
}
