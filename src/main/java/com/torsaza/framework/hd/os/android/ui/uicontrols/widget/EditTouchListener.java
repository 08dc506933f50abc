package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Opens or closes the drop-down of ActionBarPopMenuEdittext when the finger lifts on the arrow
 * area at its right end; other touches go to the edit field.
 */
class EditTouchListener implements View.OnTouchListener {
    private final ActionBarPopMenuEdittext edit;

    EditTouchListener(ActionBarPopMenuEdittext edit) {
        this.edit = edit;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getX() >= v.getWidth() - v.getPaddingRight() - edit.arrowWidth) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                edit.toggleMenu();
            return true;
        }
        return false;
    }
}
