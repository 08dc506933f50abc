package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Adapter of BookGrid: one tile per BookItem showing its icon, with a check mark on the selected
 * ones.
 */
class BookGridAdapter extends BaseAdapter {
    private final BookGrid grid;
    ItemList itemList;

    BookGridAdapter(BookGrid grid) {
        this.grid = grid;
    }

    void setItemList(ItemList itemList) {
        this.itemList = itemList;
        grid.setAdapter(this);
        notifyDataSetChanged();
    }

    /** Scrolls the grid so that the tile at the given position shows. */
    void setCurrentPage(BookGrid grid, int page) {
        grid.setSelection(page);
    }

    @Override
    public int getCount() {
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout tile = convertView instanceof FrameLayout ? (FrameLayout) convertView : null;
        if (tile == null) {
            tile = new FrameLayout(parent.getContext());
            tile.addView(new ImageView(parent.getContext()));
            ImageView mark = new ImageView(parent.getContext());
            mark.setImageResource(android.R.drawable.checkbox_on_background);
            tile.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
        }
        BookItem item = (BookItem) itemList.get(position);
        ((ImageView) tile.getChildAt(0)).setImageDrawable(item.icon instanceof Drawable ? (Drawable) item.icon : null);
        tile.getChildAt(1).setVisibility(item.selected ? View.VISIBLE : View.GONE);
        return tile;
    }
}
