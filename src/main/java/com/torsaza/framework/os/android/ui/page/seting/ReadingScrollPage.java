package com.torsaza.framework.os.android.ui.page.seting;

import android.content.Context;

import com.torsaza.framework.model.viewer.config.TextNormalSetting;
import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Habit page "scroll": the auto-scroll mode (page, line, pixel or drop; one is on at a time) and
 * searching from the start of the book.
 */
public class ReadingScrollPage extends SetingTogglePage {
    private final android.widget.ToggleButton[] modeToggles = new android.widget.ToggleButton[4];
    private static final int[] MODES = {TextNormalSetting.MODE_SCROLL_PAGE, TextNormalSetting.MODE_SCROLL_LINE,
            TextNormalSetting.MODE_SCROLL_PIXEL, TextNormalSetting.MODE_SCROLL_DROP};
    private static final String[] NAMES = {"自动滚屏：整页", "自动滚屏：逐行", "自动滚屏：像素", "自动滚屏：下拉"};

    public ReadingScrollPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        for (int i = 0; i < MODES.length; i++) {
            final int mode = MODES[i];
            final int index = i;
            modeToggles[i] = addToggle(NAMES[i], new Binding() {
                public boolean get() {
                    return viewer.setting.txtSetting.settingScrollMode.scrollMode == mode;
                }

                public void set(boolean on) {
                    if (on) {
                        viewer.setting.txtSetting.settingScrollMode.scrollMode = mode;
                        for (int k = 0; k < modeToggles.length; k++) {
                            if (k != index && modeToggles[k] != null) {
                                modeToggles[k].setChecked(false);
                            }
                        }
                    }
                }
            });
        }
        addToggle("查找从书的开头开始", new Binding() {
            public boolean get() {
                return viewer.setting.txtSetting.isSearchFromBegin;
            }

            public void set(boolean on) {
                viewer.setting.txtSetting.isSearchFromBegin = on;
            }
        });
    }
}
