/*
 * Callback contract that receives one int color value through onColorChanged.
 */
package com.torsaza.framework.hd.os.android.ui.preference;

public interface ColorPickerPreference$OnColorChangedListener {

    void onColorChanged(int color);
}
