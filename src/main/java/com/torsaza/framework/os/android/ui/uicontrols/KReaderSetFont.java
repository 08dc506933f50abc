package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Font panel: smaller and larger text (one point a tap, within the reader's size range) and the
 * current size.
 */
public class KReaderSetFont extends KReaderPanel {
    private final TextView sizeText;

    public KReaderSetFont(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addButton("A-", new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(-1);
            }
        });
        sizeText = addButton("", null);
        addButton("A+", new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(1);
            }
        });
        refreshFontSet();
    }

    private void changeSize(int step) {
        int size = viewer.setting.txtTheme.font.size + step;
        if (size < ViewerSetting.Constant.MIN_FONT_SIZE || size > ViewerSetting.Constant.MAX_FONT_SIZE) {
            return;
        }
        viewer.fireQuickAdjustment(new KJViewerQuickAdjustmentEventArgs(viewer, 2, size));
        refreshFontSet();
    }

    public void refreshFontSet() {
        sizeText.setText(String.valueOf(viewer.setting.txtTheme.font.size));
    }
}
