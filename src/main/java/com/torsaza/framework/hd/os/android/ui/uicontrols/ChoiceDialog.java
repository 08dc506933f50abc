package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Single-choice dialog: a title and a list of items with the current one checked.
 */
public class ChoiceDialog {
    private final AlertDialog.Builder builder;

    public ChoiceDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void show() {
        builder.show();
    }
}
