package com.torsaza.framework.os.android.vicereading;

/**
 * Why reading aloud is to stop after the current text (1: a chapter that must be bought first).
 */
public class ReadingStopReason {
    private int id;

    public ReadingStopReason(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
