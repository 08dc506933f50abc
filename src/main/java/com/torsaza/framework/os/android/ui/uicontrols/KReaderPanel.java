package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Base of the reader's small bottom panels (font, theme, page turning): a row of buttons over
 * the page, shown and hidden with an animation.
 */
public abstract class KReaderPanel extends LinearLayout {
    protected final AndroidKJViewer viewer;
    private boolean showStatus;

    public KReaderPanel(Context context, AndroidKJViewer viewer) {
        super(context);
        this.viewer = viewer;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xee222222);
        setVisibility(View.GONE);
    }

    protected TextView addButton(String text, View.OnClickListener l) {
        TextView tv = new TextView(getContext());
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, pad, 0, pad);
        tv.setOnClickListener(l);
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    public void show(int animRes) {
        showStatus = true;
        setVisibility(View.VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
    }

    public void hide(int animRes) {
        showStatus = false;
        startAnimation(AnimationUtils.loadAnimation(getContext(), animRes));
        setVisibility(View.GONE);
    }

    public boolean getShowStatus() {
        return showStatus;
    }
}
