package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.View;

/**
 * Takes a long click on one of an AbsToolbar's buttons.
 */
public interface ToolbarLongClickListener {
    void onToolbarLongClick(View v);
}
