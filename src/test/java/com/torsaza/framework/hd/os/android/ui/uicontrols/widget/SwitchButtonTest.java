package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    private static void drag(SwitchButton sw, float fromX, float toX) {
        sw.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        sw.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, toX, 50, 0));
        sw.onTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, toX, 50, 0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    @Test
    public void dragRightEndsCheckedAndDragLeftEndsUnchecked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitchButton sw = new SwitchButton(activity);
        activity.setContentView(sw);
        // track 100 px, thumb 40 px: unchecked thumb centre at 20, checked at 80
        drag(sw, 20, 62);
        assertTrue(sw.isChecked());
        drag(sw, 80, 38);
        assertFalse(sw.isChecked());
    }
}
