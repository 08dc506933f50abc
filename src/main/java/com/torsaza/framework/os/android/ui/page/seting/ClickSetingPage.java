package com.torsaza.framework.os.android.ui.page.seting;

import android.content.Context;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Habit page "taps": bottom tap zone turns pages (else left/right zones), tap in the middle for the menu, long press selects.
 */
public class ClickSetingPage extends SetingTogglePage {
    public ClickSetingPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addToggle("点击底部翻页", new Binding() {
            public boolean get() {
                return viewer.setting.txtGesture.gtclkMode == 1;
            }

            public void set(boolean on) {
                viewer.setting.txtGesture.gtclkMode = on ? 1 : 0;
            }
        });
        addToggle("点击中间显示菜单", new Binding() {
            public boolean get() {
                return viewer.setting.txtGesture.gtShowMenu;
            }

            public void set(boolean on) {
                viewer.setting.txtGesture.gtShowMenu = on;
            }
        });
        addToggle("长按选择文字", new Binding() {
            public boolean get() {
                return viewer.setting.txtGesture.gtlongClkMode == 131;
            }

            public void set(boolean on) {
                viewer.setting.txtGesture.gtlongClkMode = on ? 131 : 0;
            }
        });
    }
}
