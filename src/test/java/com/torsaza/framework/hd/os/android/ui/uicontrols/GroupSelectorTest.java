package com.torsaza.framework.hd.os.android.ui.uicontrols;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupSelectorTest {

    @Test
    public void boxesGetAWhiteTextShadow() {
        GroupSelector selector = new GroupSelector(RuntimeEnvironment.getApplication());
        selector.setGroupItem("朗读", new String[] { "男声", "女声" });
        assertEquals(0xFFFFFFFF, selector.checkBoxes[1].getShadowColor());
    }
}
