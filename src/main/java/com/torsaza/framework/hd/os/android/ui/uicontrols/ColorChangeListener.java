package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * Told the colour a ColorPickerView2 was set to by the user.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
