package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.view.View;

import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Theme panel: four built-in themes to pick at once, and "more" for the full theme dialog.
 */
public class KReaderSetTheme extends KReaderPanel {
    private static final int[] TEMPLATES = {1, 2, 3, 5};
    private static final String[] NAMES = {"默认", "羊皮纸", "护眼", "夜间"};

    public KReaderSetTheme(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        for (int i = 0; i < TEMPLATES.length; i++) {
            final int template = TEMPLATES[i];
            addButton(NAMES[i], new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Theme theme = (Theme) KReaderSetTheme.this.viewer.setting.txtTheme.clone();
                    theme.setThemeTemplate(template);
                    KReaderSetTheme.this.viewer.setting.applyTheme(theme, true);
                    KReaderSetTheme.this.viewer.fireChangeThemeEvent(null);
                }
            });
        }
        addButton("更多", new OnClickListener() {
            @Override
            public void onClick(View v) {
                KReaderSetTheme.this.viewer.onCmd_ThemeSetting();
            }
        });
    }
}
