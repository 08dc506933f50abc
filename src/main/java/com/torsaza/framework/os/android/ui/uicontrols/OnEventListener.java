package com.torsaza.framework.os.android.ui.uicontrols;

import android.view.View;

/**
 * Told which item of a reader bar (caption bar, bottom menu) was tapped or long-pressed.
 */
public interface OnEventListener {
    boolean onClickItem(View v, int which);

    boolean onLongPressItem(View v, int id);
}
