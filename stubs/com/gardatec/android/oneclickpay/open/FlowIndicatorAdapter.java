package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's FlowIndicatorAdapter: marks the tab of the bank list page the
// FlowView shows (0 credit cards, 1 debit cards).
public class FlowIndicatorAdapter {

    private final PayActivity activity;

    public FlowIndicatorAdapter(PayActivity activity) {
        this.activity = activity;
    }

    public void onTabSelected(int index) {
        activity.creditTab.setSelected(index == 0);
        activity.debitTab.setSelected(index == 1);
    }
}
