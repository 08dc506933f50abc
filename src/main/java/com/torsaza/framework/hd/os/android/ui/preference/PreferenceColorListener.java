package com.torsaza.framework.hd.os.android.ui.preference;

/**
 * Keeps the colour picked in the dialog in its ColorPickerPreference until the dialog closes.
 */
class PreferenceColorListener implements ColorPickerPreference$OnColorChangedListener {
    private final ColorPickerPreference preference;

    PreferenceColorListener(ColorPickerPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onColorChanged(int color) {
        preference.color = color;
    }
}
