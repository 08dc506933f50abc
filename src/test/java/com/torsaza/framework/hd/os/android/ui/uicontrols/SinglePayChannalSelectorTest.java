package com.torsaza.framework.hd.os.android.ui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.torsaza.framework.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SinglePayChannalSelectorTest {

    @Test
    public void tappingAChannelSelectsOnlyItAndTellsTheListener() {
        SinglePayChannalSelector selector = new SinglePayChannalSelector(RuntimeEnvironment.getApplication());
        final int[] channel = { -1 };
        selector.setOnChannalListener(new ChannelChangeListener() {
            public void onChannelChanged(int index) {
                channel[0] = index;
            }
        });
        selector.setSelect(0);
        selector.findViewById(R.id.QuickPayButton).performClick();

        assertEquals(1, channel[0]);
        assertFalse(selector.findViewById(R.id.ShortMsgButton).isSelected());
        assertEquals("支付宝快捷支付", ((TextView) selector.findViewById(R.id.ChannelText)).getText().toString());
    }
}
