package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.View;
import android.widget.CheckBox;

/**
 * Click handler of GroupSelector's boxes (ids 100 + index). With noSelect set, the last checked
 * box cannot be unchecked. Changes go to the selector's change listener.
 */
class GroupItemClickListener implements View.OnClickListener {
    private final GroupSelector selector;

    GroupItemClickListener(GroupSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(View v) {
        int index = v.getId() - 100;
        CheckBox box = selector.checkBoxes[index];
        if (!box.isChecked() && selector.noSelect) {
            boolean any = false;
            for (CheckBox b : selector.checkBoxes)
                any |= b.isChecked();
            if (!any) {
                box.setChecked(true);
                return;
            }
        }
        if (box.isChecked())
            selector.selectedIndex = index;
        if (selector.changeListener != null)
            selector.changeListener.onGroupChanged(selector, index, box.isChecked());
    }
}
