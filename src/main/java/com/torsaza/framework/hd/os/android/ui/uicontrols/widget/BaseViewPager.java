package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home screen's page switcher: support-v4's ViewPager, with the current page read as
 * getCurrentPage (its OnPageChangeListener is the support one).
 */
public class BaseViewPager extends android.support.v4.view.ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }
}
