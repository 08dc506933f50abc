package com.torsaza.framework.os.android.ui.uicontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorChangeListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorPickerView2;

/**
 * Picks a colour: a colour strip in a dialog; OK reports the picked colour.
 */
public class ColorPickerDialog {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final AlertDialog dialog;
    private int color;

    public ColorPickerDialog(Context context, int initialColor, String title, final OnColorChangedListener listener) {
        color = initialColor;
        ColorPickerView2 picker = new ColorPickerView2(context);
        picker.setColor(initialColor);
        picker.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int c) {
                color = c;
            }
        });
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onColorChanged(color);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void show() {
        dialog.show();
    }
}
