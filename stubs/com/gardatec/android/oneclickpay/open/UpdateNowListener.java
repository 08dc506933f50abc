package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's UpdateNowListener: "立即更新" in the card-expiry dialog: opens the expiry update page.
public class UpdateNowListener implements DialogClickListener {

    private final PayActivity activity;

    public UpdateNowListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(PayDialog dialog) {
        activity.showExpireUpdateView();
    }
}
