package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.View;

/**
 * Told which button of a FloatingTextToolbar was tapped, with the tag the toolbar was set up with.
 */
public interface ToolbarClickListener {
    void onToolbarClick(View v, Object tag);
}
