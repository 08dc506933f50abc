package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * One item of a SimpleActionBar: id, title and icon, and the button built for it.
 */
public class ActionBarItem {
    private final SimpleActionBar bar;
    final int id;
    CharSequence title;
    Drawable icon;
    Button button;
    boolean selected;

    ActionBarItem(SimpleActionBar bar, int id, CharSequence title, Drawable icon, boolean selected) {
        this.selected = selected;
        this.bar = bar;
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    /** Builds the item's button: icon over title, its clicks going to the bar. */
    void buildButton() {
        button = new Button(bar.getContext());
        button.setId(id);
        button.setText(title);
        button.setTextSize(10);
        button.setTextColor(bar.tintColor);
        button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        button.setMinWidth((int) bar.minButtonWidth);
        button.setOnClickListener(bar);
    }
}
