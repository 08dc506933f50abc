package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog of the hd screens ("loading..."); create() makes one without showing it, show() shows one.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog create(Context context, CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, true, false, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                     boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate,
                                     boolean cancelable, OnCancelListener cancelListener) {
        LoadingDialog dialog = create(context, title, message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
