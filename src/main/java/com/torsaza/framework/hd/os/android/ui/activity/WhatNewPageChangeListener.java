package com.torsaza.framework.hd.os.android.ui.activity;

import android.support.v4.view.ViewPager;

/**
 * Keeps the page indicator of WhatNewActivity2 on the page shown.
 */
class WhatNewPageChangeListener implements ViewPager.OnPageChangeListener {
    private final WhatNewActivity2 activity;

    WhatNewPageChangeListener(WhatNewActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.indicator.setCurScreen(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
