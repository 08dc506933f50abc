package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.View;

/**
 * Click handler of HeaderTabView's two overlapping tabs: the x of the touch tells which label was
 * hit (the second label starts at tabWidth + tabPadding).
 */
class TabClickListener implements View.OnClickListener {
    private final HeaderTabView tabView;

    TabClickListener(HeaderTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onClick(View v) {
        tabView.setTab(tabView.touchX >= tabView.tabWidth + tabView.tabPadding ? 1 : 0);
    }
}
