package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/**
 * The app's alert dialog: a title, a custom view or a single-choice list, and two buttons,
 * built when shown.
 */
public class AlertDialog {
    private final android.app.AlertDialog.Builder builder;
    private android.app.AlertDialog dialog;
    private boolean noDim;

    public AlertDialog(Context context) {
        builder = new android.app.AlertDialog.Builder(context);
    }

    public void setTitle(CharSequence title) {
        builder.setTitle(title);
    }

    public void setTitle(int titleId) {
        builder.setTitle(titleId);
    }

    public void setView(View view) {
        builder.setView(view);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener l) {
        builder.setPositiveButton(textId, l);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener l) {
        builder.setNegativeButton(textId, l);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
        builder.setNegativeButton(text, l);
    }

    public void setSingleChoiceItems(int itemsId, int checked, DialogInterface.OnClickListener l) {
        builder.setSingleChoiceItems(itemsId, checked, l);
    }

    public void setSingleChoiceItems(CharSequence[] items, int checked, DialogInterface.OnClickListener l) {
        builder.setSingleChoiceItems(items, checked, l);
    }

    /** The screen behind the dialog is not dimmed. */
    public void clearBlurBehind() {
        noDim = true;
    }

    public void show() {
        dialog = builder.create();
        if (noDim && dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
