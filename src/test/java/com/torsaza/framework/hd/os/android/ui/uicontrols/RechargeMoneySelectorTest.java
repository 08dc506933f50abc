package com.torsaza.framework.hd.os.android.ui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RechargeMoneySelectorTest {

    @Test
    public void aDefaultBehindMoreShowsTheHiddenAmounts() {
        RechargeMoneySelector selector = new RechargeMoneySelector(RuntimeEnvironment.getApplication());
        Spanned[] items = new Spanned[7];
        for (int i = 0; i < items.length; i++) {
            items[i] = Html.fromHtml((i + 1) * 10 + "元");
        }
        selector.setItems(items);
        Button more = (Button) selector.findViewById(1000);
        assertEquals("更多", more.getText().toString());
        assertEquals(View.GONE, selector.findViewById(5).getVisibility());

        selector.setDefault(4);

        assertEquals(View.VISIBLE, selector.findViewById(5).getVisibility());
        assertTrue(selector.findViewById(5).isSelected());
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void aDefaultAmongFiveAmountsIsSelected() {
        RechargeMoneySelector selector = new RechargeMoneySelector(RuntimeEnvironment.getApplication());
        Spanned[] items = new Spanned[5];
        for (int i = 0; i < items.length; i++) {
            items[i] = Html.fromHtml((i + 1) * 10 + "元");
        }
        selector.setItems(items);

        selector.setDefault(4);

        assertTrue(selector.findViewById(5).isSelected());
        assertEquals(4, selector.getSelectedIndex());
    }
}
