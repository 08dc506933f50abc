package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * Told the index (0..3) of the pay channel chosen in a SinglePayChannalSelector.
 */
public interface ChannelChangeListener {
    void onChannelChanged(int index);
}
