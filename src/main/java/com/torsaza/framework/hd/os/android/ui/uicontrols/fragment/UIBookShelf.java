/*
 * Shows shelf items in a three-column staggered grid whose adapter is built from the first
 * non-null ItemList given to setShelfData. initView reads the vertical spacing resource, picks a
 * wider top background on screens at least 640 px wide and installs item-motion and recycle
 * listeners. translateCoversOut and resetCovers move the two cover images inside one item view by
 * the spacing and then back to zero. init, notifyAdapterChanged, setEnableEditMode and
 * setOnHeaderViewClickListener all forward to the adapter, so setShelfData must first have run
 * with non-null data.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.StaggeredGridViewExpand2;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * <p>
 * Title: 书架布局
 * </p>
 */
public class UIBookShelf extends StaggeredGridViewExpand2 {

    /**
     * Null until setShelfData gets a non-null list; after that it is only ever replaced, never set
     * back to null.
     */
    private ItemList shelfData;
    /**
     * Built once, on the first non-null setShelfData. Later data replaces its contents, but the
     * mode it was built with is not read again.
     */
    private FragmentHelper adapter;
    private Context context;
    /**
     * These defaults hold only until initView overwrites both from the dimension resource.
     * halfSpacing uses integer division, so a 7 px spacing gives 3.
     */
    private int spacing = 3;
    private int halfSpacing = 1;

    public UIBookShelf(Context context) {
        super(context);
        initView(context, null);
    }

    public UIBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UIBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;

        spacing = getResources().getDimensionPixelSize(R.dimen.ui_bookshelf_space_v);
        this.halfSpacing = spacing / 2;

        int drawResID = R.drawable.icon_book_shelf_top_bkg;
        // The cast requires the view to be created with an Activity context; any other Context
        // fails here with ClassCastException.
        if (ActivityUtil.getScreenWidth((Activity) context) >= 640) {
            drawResID = R.drawable.icon_book_shelf_top_bkg_1280;
        }
        setTopBackgroundDrawable(getResources().getDrawable(drawResID));
        setNumColumns(3);

        setOnItemMotionListener(new ItemMotionListener(this));
        setOnRecycleListner(new RecycleListener(this));

    }

    void translateCoversOut(View view) {
        if (view != null) {
            // Clears the animation library's current animations so an earlier cover animation does
            // not keep moving the same views.
            ObjectAnimator.clearAllAnimations();
            View vImg1 = view.findViewById(R.id.ui_item_img1);
            View vImg2 = view.findViewById(R.id.ui_item_img2);

            if (vImg1 != null && vImg2 != null) {

                // Both covers shift down by spacing and left by half of it. With spacing 6, that
                // is translationY 6 and translationX -3, reached in 10 ms, which is close to a
                // jump.
                int transY = spacing;
                int transX = -halfSpacing;
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(vImg1, "translationY", transY),
                        ObjectAnimator.ofFloat(vImg2, "translationY", transY),
                        ObjectAnimator.ofFloat(vImg1, "translationX", transX),
                        ObjectAnimator.ofFloat(vImg2, "translationX", transX)
                );

                animSet.setDuration(10L);
                animSet.start();
            }
        }
    }

    /**
     * Returns both covers to translation 0 on both axes, undoing translateCoversOut, again in 10
     * ms.
     */
    void resetCovers(View view) {
        if (view != null) {
            ObjectAnimator.clearAllAnimations();
            View vImg1 = view.findViewById(R.id.ui_item_img1);
            View vImg2 = view.findViewById(R.id.ui_item_img2);

            if (vImg1 != null && vImg2 != null) {
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(
                        ObjectAnimator.ofFloat(vImg1, "translationY", 0F),
                        ObjectAnimator.ofFloat(vImg2, "translationY", 0F),
                        ObjectAnimator.ofFloat(vImg1, "translationX", 0F),
                        ObjectAnimator.ofFloat(vImg2, "translationX", 0F)
                );

                animSet.setDuration(10L);
                animSet.start();
            }
        }
    }

    public BookItem getItemAt(int position) {
        // Returns null for a negative position or before any data is set. Other positions go to
        // ItemList.get, and the item must be a BookItem or the cast throws.
        if (position >= 0 && shelfData != null)
            return (BookItem) shelfData.get(position);

        return null;
    }

    public void init() {
        adapter.reload();
    }

    public void setShelfData(ItemList shelfData) {
        // A null list is ignored, and the previous data and adapter stay in place.
        if (shelfData != null) {
            this.shelfData = shelfData;
            if (adapter == null) {
                adapter = new FragmentHelper(context, this.shelfData, this.shelfData.getMode());
                setAdapter(adapter);
            } else {
                adapter.setData(this.shelfData);
                // Both notifications are sent: notifyDataSetChanged refreshes from the new data,
                // and notifyDataSetInvalidated marks the old data as no longer valid.
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    public int getItemCount() {
        // Returns 0 before any data is set.
        return this.shelfData != null ? this.shelfData.size() : 0;
    }

    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    public void setSelectionItem(int pos) {
    }

    @Override
    public void setEnableEditMode(boolean isEditMode) {
        adapter.setEditMode(isEditMode);
    }

    public void setOnHeaderViewClickListener(OnClickListener l) {
        adapter.setOnHeaderViewClickListener(l);
    }
}
