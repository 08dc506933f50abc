package com.torsaza.framework.hd.os.android.ui.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.config.ViewerSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginPageTest {

    private ViewerSetting before;

    @Before
    public void keepSetting() {
        before = ApplicationInfo.setting;
    }

    @After
    public void restoreSetting() {
        ApplicationInfo.setting = before;
    }

    @Test
    public void tappingARowTogglesItsPlugin() {
        ApplicationInfo.setting = new ViewerSetting();
        ApplicationInfo.setting.pluginSetting.voiceIsEnable = false;
        PluginPage page = new PluginPage(RuntimeEnvironment.getApplication());
        ToggleButton pdf = (ToggleButton) page.findViewById(R.id.toggle_primary);
        assertFalse(pdf.isChecked());

        page.findViewById(R.id.toggle_row_primary_content).performClick();
        assertTrue(pdf.isChecked());
        assertTrue(ApplicationInfo.setting.pluginSetting.pdfIsEnable);

        page.findViewById(R.id.toggle_row_fourth_content).performClick();
        assertTrue(ApplicationInfo.setting.pluginSetting.voiceIsEnable);

        page.findViewById(R.id.toggle_row_primary_content).performClick();
        assertFalse(ApplicationInfo.setting.pluginSetting.pdfIsEnable);
        assertTrue(ApplicationInfo.setting.pluginSetting.voiceIsEnable);
    }
}
