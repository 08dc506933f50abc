package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * The tip line at the bottom of the page: the current chapter and its place in the book.
 */
public class BottomTipBar extends TextView {
    private String chapter = "";

    public BottomTipBar(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xaa000000);
        setVisibility(View.GONE);
    }

    /** The chapter index (from 0) of the open book. */
    public void setCurChapter(int chapter) {
        this.chapter = "第" + (chapter + 1) + "章";
        setText(this.chapter);
    }

    public void setPgChapter(int cur, int total) {
        setText(chapter + "  " + cur + "/" + total);
    }
}
