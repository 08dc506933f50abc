package com.torsaza.framework.os.android.model.tool;

/**
 * Tuning of the page-curl drag: tolerances in pixels (RollbackTolerance and TurnPageOff are
 * fractions of the view size), animation time in ms, shadow colours and widths.
 */
public final class DragHelperConstant {
    /** A move shorter than this (px) is not yet a drag. */
    public static final int MoveTolerance = 10;
    /** A release within this fraction of the view size from the start corner rolls the page back. */
    public static final float RollbackTolerance = 0.1f;
    /** Within this many px of the top or bottom edge the fold becomes a vertical strip. */
    public static final int EdgeTolerance = 20;
    public static final int AniDuration = 400;
    public static final int ShadowColorBold = 0xff000000;
    public static final int ShadowColorLight = 0xffffffff;
    public static final int ShadowWidthBold = 30;
    public static final int ShadowWidthLight = 8;
    /** Start point of a tapped page turn, as a fraction of the view size from the corner. */
    public static final float TurnPageOffX = 0.1f;
    public static final float TurnPageOffY = 0.1f;

    private DragHelperConstant() {
    }
}
