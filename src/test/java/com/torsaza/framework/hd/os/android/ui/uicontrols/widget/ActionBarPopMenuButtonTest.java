package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActionBarPopMenuButtonTest {

    @Test
    public void aTapOpensTheMenuCallsTheClickListenerOnceAndAPickReachesTheItemListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionBarPopMenuButton button = new ActionBarPopMenuButton(activity);
        activity.setContentView(button);
        final int[] picked = { -1 };
        final int[] clicks = { 0 };
        button.setItems(new CharSequence[] { "书架", "设置", "关于" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picked[0] = which;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();

        assertEquals(1, clicks[0]);
        assertTrue(button.popMenu.isMenuShowing());
        button.popMenu.listView.performItemClick(null, 2, 2);
        assertEquals(2, picked[0]);
        assertFalse(button.popMenu.isMenuShowing());
    }
}
