package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.view.View;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Page-turning panel: none (effect 0), scroll (1), slide (14) or the paper curl.
 */
public class KReaderSetShowMethod extends KReaderPanel {
    public KReaderSetShowMethod(Context context, AndroidKJViewer viewer) {
        super(context, viewer);
        addEffect("无", 0);
        addEffect("滚动", 1);
        addEffect("平移", 14);
        addButton("仿真", new OnClickListener() {
            @Override
            public void onClick(View v) {
                KReaderSetShowMethod.this.viewer.changePageMode(true);
            }
        });
    }

    private void addEffect(String name, final int type) {
        addButton(name, new OnClickListener() {
            @Override
            public void onClick(View v) {
                KReaderSetShowMethod.this.viewer.changePageMode(false);
                KReaderSetShowMethod.this.viewer.setting.mediaSetting.setTxtTurnPageAni(type);
            }
        });
    }
}
