package com.torsaza.framework.os.android.ui.page.seting;

import android.content.Context;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Habit page "animation and sound": page-turn sound and the page-turn effect (on: slide, off:
 * none).
 */
public class AnimationSoundPage extends SetingTogglePage {
    public AnimationSoundPage(Context context, final AndroidKJViewer viewer) {
        super(context, viewer);
        addToggle("翻页声音", new Binding() {
            public boolean get() {
                return viewer.setting.mediaSetting.enableSoundFX;
            }

            public void set(boolean on) {
                viewer.setting.mediaSetting.enableSoundFX = on;
            }
        });
        addToggle("翻页动画", new Binding() {
            public boolean get() {
                return viewer.setting.mediaSetting.aniFXTxtNextPage.fxType != 0;
            }

            public void set(boolean on) {
                viewer.setting.mediaSetting.setTxtTurnPageAni(on ? 14 : 0);
            }
        });
    }
}
