package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.DialogInterface;

/**
 * Choice of SingleSelector's dialog: shows the chosen item, closes the dialog and tells the
 * selector's change listener.
 */
class SelectorDialogListener implements DialogInterface.OnClickListener {
    private final SingleSelector selector;

    SelectorDialogListener(SingleSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selector.setSelect(which);
        dialog.dismiss();
        if (selector.changedListener != null)
            selector.changedListener.onSelectChanged(selector, which);
    }
}
