package com.torsaza.framework.hd.os.android.ui.page;

import com.torsaza.framework.model.viewer.KJViewerEventArgs;
import com.torsaza.framework.model.viewer.KJViewerEventListenerBase;

/**
 * Keeps AdjustBkgPage's preview in step when the reader's theme changes.
 */
class BackgroundChangeListener extends KJViewerEventListenerBase {
    private final AdjustBkgPage page;

    BackgroundChangeListener(AdjustBkgPage page) {
        this.page = page;
    }

    @Override
    public void onChangeTheme(KJViewerEventArgs args) {
        page.updatePreview();
    }
}
