package com.torsaza.framework.hd.os.android.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ColorPickerPreference whose colour can also be set from code (the value loaded from the
 * reader's settings is shown and stored).
 */
public class ColorPickerPreference2 extends ColorPickerPreference {
    public ColorPickerPreference2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }
}
