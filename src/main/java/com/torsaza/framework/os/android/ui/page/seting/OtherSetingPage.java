package com.torsaza.framework.os.android.ui.page.seting;

import android.content.Context;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.util.AndroidUtil;

/**
 * Layout page "other": show the system status bar, show traditional characters.
 */
public class OtherSetingPage extends SetingTogglePage {
    public OtherSetingPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addToggle("显示系统状态栏", new Binding() {
            public boolean get() {
                return viewer.setting.globSetting.showSysCaptionBar;
            }

            public void set(boolean on) {
                viewer.setting.globSetting.showSysCaptionBar = on;
                AndroidUtil.setStatusBar(viewer.getActivity(), on);
            }
        });
        addToggle("繁体显示", new Binding() {
            public boolean get() {
                return viewer.setting.txtTypeset.chineseCovertMode != 0;
            }

            public void set(boolean on) {
                viewer.setting.txtTypeset.chineseCovertMode = on ? 1 : 0;
                viewer.fireChangeThemeEvent(null);
            }
        });
    }
}
