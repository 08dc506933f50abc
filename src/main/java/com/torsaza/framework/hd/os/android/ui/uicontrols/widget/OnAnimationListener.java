package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Told when SimpleActionBar has finished hiding.
 */
public interface OnAnimationListener {
    void onAnimationEnd();
}
