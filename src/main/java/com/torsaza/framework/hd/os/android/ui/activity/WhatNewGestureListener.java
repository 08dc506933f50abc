package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe on WhatNewActivity2: a left swipe longer than the threshold on the last page closes the
 * screen (the same as tapping the last page); the event is then consumed.
 */
class WhatNewGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final WhatNewActivity2 activity;

    WhatNewGestureListener(WhatNewActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null || activity.viewPager == null || activity.pageViews == null) {
            return false;
        }
        if (e1.getX() - e2.getX() > activity.swipeThreshold
                && activity.viewPager.getCurrentItem() >= activity.pageViews.length - 1) {
            activity.onClick(activity.viewPager);
            return true;
        }
        return false;
    }
}
