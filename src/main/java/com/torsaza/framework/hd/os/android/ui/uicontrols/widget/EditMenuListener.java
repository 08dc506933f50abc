package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * Menu listener of ActionBarPopMenuEdittext: a header tap closes the menu and gives the focus back
 * to the edit field.
 */
class EditMenuListener implements PopMenuCallback {
    private final ActionBarPopMenuEdittext edit;

    EditMenuListener(ActionBarPopMenuEdittext edit) {
        this.edit = edit;
    }

    @Override
    public void onHeaderItemClick(DialogInterface dialog, View view, int position) {
        dialog.dismiss();
        edit.requestFocus();
    }
}
