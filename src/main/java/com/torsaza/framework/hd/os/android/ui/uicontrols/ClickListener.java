package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.View;

/**
 * Takes a click on one of an AbsToolbar's buttons.
 */
public interface ClickListener {
    void onClick(View v);
}
