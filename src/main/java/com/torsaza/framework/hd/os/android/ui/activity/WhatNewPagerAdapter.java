package com.torsaza.framework.hd.os.android.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of WhatNewActivity2: one image view per page (activity.pageViews).
 */
class WhatNewPagerAdapter extends PagerAdapter {
    private final WhatNewActivity2 activity;

    WhatNewPagerAdapter(WhatNewActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.pageViews == null ? 0 : activity.pageViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.pageViews[position];
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
