package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.widget.TextView;

/**
 * Told which tab of a HeaderTabView was brought to the front.
 */
public interface OnTabClickListener {
    void onTabClick(TextView tab, int index);
}
