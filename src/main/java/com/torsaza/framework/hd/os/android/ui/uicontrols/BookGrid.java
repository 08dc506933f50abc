/*
 * Grid of auto-fitting, stretched columns with fast scrolling that owns a BookGridAdapter, created
 * only when an item listener is set. Until then setCurrentPage and refresh do nothing and
 * getItemListener returns null; afterwards they pass through to the adapter, and getItemListener
 * returns its itemList.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.torsaza.framework.hd.R;

import java.lang.reflect.Field;

public class BookGrid extends GridView {

    private BookGridAdapter adapter;

    public BookGrid(Context context) {
        this(context, null);
    }

    public BookGrid(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public BookGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNumColumns(GridView.AUTO_FIT);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setScrollingCacheEnabled(true);
        setFastScrollEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Replace the fast-scroll thumb through reflection on the framework's private fields
        try {
            // The field names are private ones of the framework's list class; if either is missing
            // or access is refused, the exception or error is swallowed and the default thumb
            // stays.
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object o = f.get(this); // 获取对象的值,是对象而不是值类型
            f = f.getType().getDeclaredField("mThumbDrawable"); // 对象类型的字段
            f.setAccessible(true);
            Drawable drawable2 = ((Drawable) f.get(o));
            f.set(o, getResources().getDrawable(R.drawable.indictor));
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public ItemList getItemListener() {
        return adapter != null ? adapter.itemList : null;
    }

    public void setCurrentPage(int currentPage) {
        if (adapter != null) {
            adapter.setCurrentPage(this, currentPage);
        }
    }

    public void setItemListener(ItemList listener) {
        if (adapter == null) {
            // Created once and reused, so later calls only swap the listener.
            adapter = new BookGridAdapter(this);
        }
        adapter.setItemList(listener);
    }

    public void refresh() {
        if (adapter != null) {
            // Both notifications are sent: the adapter first reports a change, then an
            // invalidation.
            adapter.notifyDataSetChanged();
            adapter.notifyDataSetInvalidated();
        }
    }
}
