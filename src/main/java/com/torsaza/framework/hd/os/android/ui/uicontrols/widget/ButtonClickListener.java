package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.View;

/**
 * Row click handler of SettingBlockView: finds the row index of the tapped button (rows follow
 * the title and sit after their dividers) and reports it with the row's string id.
 */
class ButtonClickListener implements View.OnClickListener {
    private final SettingBlockView block;

    ButtonClickListener(SettingBlockView block) {
        this.block = block;
    }

    @Override
    public void onClick(View v) {
        if (v == block.titleButton || block.itemListener == null)
            return;
        int index = block.indexOfChild(v) - (block.titleButton != null ? 1 : 0);
        int position = (index - 1) / 2;
        long id = block.itemResIds != null ? block.itemResIds[position] : position;
        block.itemListener.onItemClick(null, v, position, id);
    }
}
