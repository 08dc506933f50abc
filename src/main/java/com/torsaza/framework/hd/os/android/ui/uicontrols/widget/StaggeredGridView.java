package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Staggered grid: columns of equal width, each item placed under the currently shortest column.
 * When a top background is set, a header cell (from the adapter at position -1) spans all columns
 * above the items and shows that background. The content scrolls vertically by dragging.
 */
public class StaggeredGridView extends ViewGroup {
    private ListAdapter adapter;
    private int numColumns = 2;
    private Drawable topBackground;
    private View headerView;
    private SparseArray<View> itemViews = new SparseArray<View>();
    private int[] tops = new int[0];
    private int[] lefts = new int[0];
    private int headerHeight;
    private int contentHeight;
    private OnRecycleListener recycleListener;
    private ScrollerListener scrollerListener;
    private final int touchSlop;
    private float lastY;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    View obtainView(int position, View convertView, boolean isHeader) {
        return adapter.getView(isHeader ? -1 : position, convertView, this);
    }

    /** Rebuilds the cells from the adapter, reusing the view each position had. */
    private void populate() {
        removeAllViewsInLayout();
        int count = adapter != null ? adapter.getCount() : 0;
        if (adapter != null && topBackground != null) {
            headerView = obtainView(-1, headerView, true);
            headerView.setBackgroundDrawable(topBackground);
            addViewInLayout(headerView, -1, generateDefaultLayoutParams(), true);
        }
        SparseArray<View> views = new SparseArray<View>();
        for (int i = 0; i < count; i++) {
            View v = obtainView(i, itemViews.get(i), false);
            views.put(i, v);
            addViewInLayout(v, -1, v.getLayoutParams() != null ? v.getLayoutParams() : generateDefaultLayoutParams(), true);
        }
        for (int i = 0; i < itemViews.size(); i++) {
            View old = itemViews.valueAt(i);
            if (recycleListener != null && views.indexOfValue(old) < 0)
                recycleListener.onMovedToScrapHeap(old);
        }
        itemViews = views;
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private int childHeightSpec(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (lp != null && lp.height > 0)
            return MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int colWidth = inner / numColumns;
        int top = getPaddingTop();
        headerHeight = 0;
        if (headerView != null && headerView.getParent() == this) {
            int h = topBackground.getIntrinsicWidth() > 0 ? inner * topBackground.getIntrinsicHeight() / topBackground.getIntrinsicWidth() : 0;
            headerView.measure(MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            headerHeight = h;
        }
        int[] colBottoms = new int[numColumns];
        for (int c = 0; c < numColumns; c++)
            colBottoms[c] = top + headerHeight;
        int count = itemViews.size();
        tops = new int[count];
        lefts = new int[count];
        for (int i = 0; i < count; i++) {
            View child = itemViews.get(i);
            child.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), childHeightSpec(child));
            int col = 0;
            for (int c = 1; c < numColumns; c++)
                if (colBottoms[c] < colBottoms[col])
                    col = c;
            lefts[i] = getPaddingLeft() + col * colWidth;
            tops[i] = colBottoms[col];
            colBottoms[col] += child.getMeasuredHeight();
        }
        contentHeight = top + headerHeight;
        for (int c = 0; c < numColumns; c++)
            contentHeight = Math.max(contentHeight, colBottoms[c]);
        contentHeight += getPaddingBottom();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? contentHeight : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (headerView != null && headerView.getParent() == this)
            headerView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + headerView.getMeasuredWidth(), getPaddingTop() + headerHeight);
        for (int i = 0; i < itemViews.size() && i < tops.length; i++) {
            View child = itemViews.get(i);
            child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
        }
    }

    private void scrollByClamped(float dy) {
        int max = Math.max(0, contentHeight - getHeight());
        int y = (int) Math.max(0, Math.min(max, getScrollY() + dy));
        if (y != getScrollY()) {
            scrollTo(0, y);
            if (scrollerListener != null)
                scrollerListener.onScrollChanged(this, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getY() - lastY) > touchSlop) {
                dragging = true;
                lastY = ev.getY();
            }
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            scrollByClamped(lastY - ev.getY());
            lastY = ev.getY();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        populate();
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        requestLayout();
    }

    public void setTopBackgroundDrawable(Drawable drawable) {
        topBackground = drawable;
        if (adapter != null)
            populate();
    }

    public void setOnRecycleListner(OnRecycleListener listener) {
        recycleListener = listener;
    }

    public void setOnScrollerListener(ScrollerListener listener) {
        scrollerListener = listener;
    }
}
