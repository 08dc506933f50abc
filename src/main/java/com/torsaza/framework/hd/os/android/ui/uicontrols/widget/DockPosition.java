package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Side of the screen an AnimationDockView docks to.
 */
public enum DockPosition {
    RIGHT
}
