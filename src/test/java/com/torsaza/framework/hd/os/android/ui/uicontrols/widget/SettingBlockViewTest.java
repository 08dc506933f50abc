package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;

import com.torsaza.framework.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingBlockViewTest {

    @Test
    public void aRowTapGivesItsPositionAndStringId() {
        SettingBlockView block = new SettingBlockView(RuntimeEnvironment.getApplication());
        block.setTitle("显示");
        final long[] got = { -1, -1 };
        block.setItems(new int[] { R.string.txt_list_style, R.string.txt_grid_style }, new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                got[0] = position;
                got[1] = id;
            }
        });
        // title, divider, row 0, divider, row 1
        block.getChildAt(4).performClick();
        assertEquals(1, got[0]);
        assertEquals(R.string.txt_grid_style, got[1]);
    }
}
