package com.torsaza.framework.os.android.ui.page.seting;

import android.content.Context;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Habit page "assistant": keep the last line of the page, open the next file at the end, ask
 * before leaving, info line in full screen.
 */
public class AssistantPage extends SetingTogglePage {
    public AssistantPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addToggle("翻页保留上页最后一行", new Binding() {
            public boolean get() {
                return viewer.setting.txtSetting.saveLastLine;
            }

            public void set(boolean on) {
                viewer.setting.txtSetting.saveLastLine = on;
            }
        });
        addToggle("读完自动打开下一个文件", new Binding() {
            public boolean get() {
                return viewer.setting.txtSetting.autoNextFile;
            }

            public void set(boolean on) {
                viewer.setting.txtSetting.autoNextFile = on;
            }
        });
        addToggle("退出时确认", new Binding() {
            public boolean get() {
                return viewer.setting.globSetting.showQuitConfirmDlg;
            }

            public void set(boolean on) {
                viewer.setting.globSetting.showQuitConfirmDlg = on;
            }
        });
        addToggle("全屏时显示阅读信息", new Binding() {
            public boolean get() {
                return viewer.setting.txtSetting.showInfoInFullScreen;
            }

            public void set(boolean on) {
                viewer.setting.txtSetting.showInfoInFullScreen = on;
                viewer.fireChangeThemeEvent(null);
            }
        });
    }
}
