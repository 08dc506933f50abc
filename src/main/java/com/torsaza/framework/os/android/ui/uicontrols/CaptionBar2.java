package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The reader's top bar. Each item reports its number to the listener: 1 back, 0 listen,
 * 2 download, 3 share, 4 contents, 31 auto scroll, 5 more. "More" opens a menu of items 6 to 10
 * (search, book page, comments, shortcut, bookmark). setChildVisibility shows or hides any of
 * these numbers; setPrcent shows the reading progress.
 */
public class CaptionBar2 extends LinearLayout implements View.OnClickListener {
    private static final int[] BAR_ITEMS = {1, 0, 2, 3, 4, 31, 5};
    private static final String[] BAR_TEXTS = {"返回", "听书", "下载", "分享", "目录", "自动翻页", "更多"};
    private static final int[] MORE_ITEMS = {6, 7, 8, 9, 10};
    private static final String[] MORE_TEXTS = {"全文搜索", "书籍详情", "书评", "发送到桌面", "添加书签"};

    private final Map<Integer, TextView> items = new LinkedHashMap<Integer, TextView>();
    private final Map<Integer, Boolean> moreVisible = new LinkedHashMap<Integer, Boolean>();
    private final TextView percentView;
    private OnEventListener listener;
    private int dropListType;
    private PopupMenu moreMenu;

    public CaptionBar2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xee222222);
        // added to the reader's frame as it is: a strip along its top, not the whole frame
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        percentView = new TextView(context);
        percentView.setTextColor(Color.WHITE);
        for (int i = 0; i < BAR_ITEMS.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(BAR_TEXTS[i]);
            tv.setTextColor(Color.WHITE);
            tv.setPadding(pad, pad, pad, pad);
            tv.setTag(BAR_ITEMS[i]);
            if (BAR_ITEMS[i] == 1) {
                // The reader activity finds its back button by this id.
                tv.setId(R.id.back);
            }
            tv.setOnClickListener(this);
            items.put(BAR_ITEMS[i], tv);
            addView(tv);
            if (i == 0) {
                addView(percentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int id : MORE_ITEMS) {
            moreVisible.put(id, true);
        }
    }

    public void setOnEventListener(OnEventListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClickItem(v, (Integer) v.getTag());
        }
    }

    public void setChildVisibility(int index, int visibility) {
        TextView tv = items.get(index);
        if (tv != null) {
            tv.setVisibility(visibility);
        } else if (moreVisible.containsKey(index)) {
            moreVisible.put(index, visibility == View.VISIBLE);
        }
    }

    public boolean getListenIsVisible() {
        return items.get(0).getVisibility() == View.VISIBLE;
    }

    public void setPrcent(String percent) {
        percentView.setText(percent == null ? "" : percent);
    }

    /** The kind of book the "more" menu is for (1 local text, 2 epub, 3 html/pictures, 4 online). */
    public void setDropList(int type) {
        dropListType = type;
    }

    public int getDropList() {
        return dropListType;
    }

    public void showMoreMenu() {
        View anchor = items.get(5);
        PopupMenu menu = moreMenu = new PopupMenu(getContext(), anchor);
        for (int i = 0; i < MORE_ITEMS.length; i++) {
            if (moreVisible.get(MORE_ITEMS[i])) {
                menu.getMenu().add(Menu.NONE, MORE_ITEMS[i], i, MORE_TEXTS[i]);
            }
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    listener.onClickItem(CaptionBar2.this, item.getItemId());
                }
                return true;
            }
        });
        menu.show();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Closes the "more" menu, if open; the bar stays (the pop-up takes the system's animation, not animRes). */
    public void menuhide(int animRes) {
        if (moreMenu != null) {
            moreMenu.dismiss();
            moreMenu = null;
        }
    }
}
