package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.ui.uicontrols.ChannelChangeListener;

/**
 * Channel picked on RechargeActivity: its amounts are listed.
 */
class ChannelListener implements ChannelChangeListener {
    private final RechargeActivity activity;

    ChannelListener(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelChanged(int index) {
        activity.selectedChannel = activity.getSelectedChannel();
        if (activity.rechargeInfo != null && activity.selectedChannel > 0) {
            activity.priceItems = null;
            activity.loadPriceItems(activity.selectedChannel);
            activity.refreshView(-1);
        }
    }
}
