package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatNewActivity2Test {

    @Test
    public void aTapTurnsToTheNextImageAndTheLastOneCloses() {
        WhatNewActivity2 activity = Robolectric.buildActivity(WhatNewActivity2.class).setup().get();
        assertEquals(4, activity.viewPager.getAdapter().getCount());

        for (int page = 0; page < 3; page++) {
            assertEquals(page, activity.viewPager.getCurrentItem());
            activity.pageViews[page].performClick();
            assertFalse(activity.isFinishing());
        }
        assertEquals(3, activity.viewPager.getCurrentItem());

        activity.pageViews[3].performClick();
        assertTrue(activity.isFinishing());
    }
}
