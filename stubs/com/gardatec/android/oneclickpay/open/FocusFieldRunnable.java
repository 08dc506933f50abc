package com.gardatec.android.oneclickpay.open;

import android.graphics.Rect;
import android.widget.EditText;

// Stand-in for the gardatec pay SDK's FocusFieldRunnable: gives a field the focus and scrolls it into view.
public class FocusFieldRunnable implements Runnable {

    private final PayActivity activity;
    private final EditText field;

    public FocusFieldRunnable(PayActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        field.requestFocus();
        Rect rect = new Rect();
        field.getDrawingRect(rect);
        field.requestRectangleOnScreen(rect);
    }
}
