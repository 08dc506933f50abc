package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of BackGestureFrameLayout: a fast, mostly horizontal fling to the right is a
 * back gesture; everything else is left to the children.
 */
class BackGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
    private final BackGestureFrameLayout layout;

    BackGestureDetectorListener(BackGestureFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null)
            return false;
        float dx = e2.getX() - e1.getX();
        float dy = Math.abs(e2.getY() - e1.getY());
        float minDistance = 100 * layout.getResources().getDisplayMetrics().density;
        if (dx > minDistance && dx > 2 * dy && velocityX > 0 && layout.backGestureListener != null) {
            layout.backGestureListener.OnBack();
            return true;
        }
        return false;
    }
}
