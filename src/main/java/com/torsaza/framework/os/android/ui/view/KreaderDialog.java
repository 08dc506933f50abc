package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain information dialog with a title, a message and an OK button.
 */
public class KreaderDialog {
    private final Context context;

    public KreaderDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
