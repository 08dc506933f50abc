package com.torsaza.framework.os.android.ui.uicontrols;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog at the bottom of the screen with a row of tab titles over one page at a time (the
 * reader's setting pages). With enableRecordLastPos(key) it reopens on the tab last shown for
 * that key.
 */
public class TabDialog extends Dialog implements View.OnClickListener {
    private static final Map<String, Integer> lastPos = new HashMap<String, Integer>();

    private final LinearLayout tabRow;
    private final FrameLayout content;
    private final List<View> pages = new ArrayList<View>();
    private final List<TextView> tabs = new ArrayList<TextView>();
    private String recordKey;
    private int current = -1;

    public TabDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xfff5f5f5);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window w = getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addTabView(View view, String title) {
        addTabView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT), title);
    }

    public void addTabView(View view, ViewGroup.LayoutParams lp, String title) {
        TextView tab = new TextView(getContext());
        int pad = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, pad, 0, pad);
        tab.setTag(pages.size());
        tab.setOnClickListener(this);
        tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.add(tab);
        view.setVisibility(View.GONE);
        content.addView(view, lp);
        pages.add(view);
    }

    /** The page behind the dialog stays sharp. */
    public void clearBlurBehind() {
        Window w = getWindow();
        if (w != null) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void enableRecordLastPos(String key) {
        recordKey = key;
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag());
    }

    public void selectTab(int index) {
        if (index < 0 || index >= pages.size()) {
            return;
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs.get(i).setTextColor(i == index ? 0xff2a8ee0 : Color.DKGRAY);
        }
        current = index;
        if (recordKey != null) {
            lastPos.put(recordKey, index);
        }
    }

    public int getCurrentTab() {
        return current;
    }

    @Override
    public void show() {
        Integer last = recordKey != null ? lastPos.get(recordKey) : null;
        show(last != null ? last : 0);
    }

    public void show(int index) {
        selectTab(index);
        super.show();
    }
}
