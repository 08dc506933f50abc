package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torsaza.framework.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RoleActivityTest {

    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
            if (v instanceof ViewGroup && button((ViewGroup) v, text) != null) {
                return button((ViewGroup) v, text);
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForTheRoleAndKeepsIt() {
        RoleActivity activity = Robolectric.buildActivity(RoleActivity.class).setup().get();
        assertFalse(RoleActivity.loadUserData(activity).channel.length() > 0);

        // Back cannot skip the choice
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        button((ViewGroup) activity.findViewById(R.id.user_layout), "女生").performClick();
        ShadowLooper.idleMainLooper();

        RoleInfo kept = RoleActivity.loadUserData(activity);
        assertEquals("girl", kept.channel);
        assertFalse(kept.sex);
        assertFalse(kept.uploaded);
        assertTrue(activity.isFinishing());
    }
}
