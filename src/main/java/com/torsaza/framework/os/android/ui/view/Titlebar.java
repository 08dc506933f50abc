package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.R;

/**
 * Title bar of the shelf: user (sign centre), search and "more" buttons; their clicks go to the
 * listener given with setMenuActionClick.
 */
public class Titlebar extends LinearLayout {

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_shelf_titlebar, this, true);
    }

    public void setMenuActionClick(View.OnClickListener listener) {
        findViewById(R.id.ibtn_shelf_user).setOnClickListener(listener);
        findViewById(R.id.ibtn_search).setOnClickListener(listener);
        findViewById(R.id.ibtn_more).setOnClickListener(listener);
    }

    public ImageButton getMoreBtn() {
        return (ImageButton) findViewById(R.id.ibtn_more);
    }
}
