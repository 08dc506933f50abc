package com.torsaza.framework.hd.os.android.ui.page;

import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * Deletes a custom theme from the store and redraws the theme grid (the tile is already gone).
 */
class ThemeRemoveRunnable implements Runnable {
    private final ThemePage page;
    private final long themeId;

    ThemeRemoveRunnable(ThemePage page, long themeId) {
        this.page = page;
        this.themeId = themeId;
    }

    @Override
    public void run() {
        if (themeId > 0 && StorageService.instance() != null) {
            StorageService.instance().clearUserTheme(themeId);
        }
        page.refresh();
    }
}
