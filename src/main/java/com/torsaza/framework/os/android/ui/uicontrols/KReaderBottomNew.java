package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * The reader's bottom menu. Items report their number to the listener: 14 previous chapter,
 * 13 next chapter, 11 day/night, 15 font, 16 theme, 20 page turning, 17 more settings. The book
 * type, as the reader frame sets it (1 online, 2 online without copyright or plain text, 3 CHM/EPUB/HTML,
 * 4 pictures, 5 Wo/He online), hides the chapter buttons for type 3.
 */
public class KReaderBottomNew extends LinearLayout implements View.OnClickListener {
    private static final int[] ITEMS = {14, 13, 11, 15, 16, 20, 17};
    private static final String[] TEXTS = {"上一章", "下一章", "夜间", "字体", "主题", "翻页", "设置"};

    private final TextView[] views = new TextView[ITEMS.length];
    private OnEventListener listener;
    private AndroidKJViewer viewer;
    private int bookType;

    public KReaderBottomNew(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xee222222);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < ITEMS.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(TEXTS[i]);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            tv.setTag(ITEMS[i]);
            tv.setOnClickListener(this);
            views[i] = tv;
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnEventListener(OnEventListener l) {
        listener = l;
    }

    public void setViewer(AndroidKJViewer viewer) {
        this.viewer = viewer;
        if (viewer != null) {
            setnightModel(viewer.readingIsDaytimeMode());
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClickItem(v, (Integer) v.getTag());
        }
    }

    public void setShowBookType(int type) {
        bookType = type;
        int chapterVis = type == 3 ? View.GONE : View.VISIBLE;
        views[0].setVisibility(chapterVis);
        views[1].setVisibility(chapterVis);
    }

    public int getShowBookType() {
        return bookType;
    }

    /** Labels the day/night item with the mode a tap switches to. */
    public void setnightModel(boolean isDaytime) {
        views[2].setText(isDaytime ? "夜间" : "日间");
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
