package com.torsaza.framework.hd.os.android.ui.uicontrols.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ItemList;

/**
 * Adapter of the bookshelf (UIBookShelf): one cell per BookItem with its cover (ui_item_img1), a
 * mark shown in edit mode or when the item is selected (ui_item_img2) and its title; position -1
 * is the shelf header, whose taps go to the header click listener.
 */
public class FragmentHelper extends BaseAdapter {
    private final Context context;
    private ItemList data;
    private final int mode;
    private boolean editMode;
    private View.OnClickListener headerListener;

    public FragmentHelper(Context context, ItemList data, int mode) {
        this.context = context;
        this.data = data;
        this.mode = mode;
    }

    public void reload() {
        notifyDataSetChanged();
    }

    public void setData(ItemList data) {
        this.data = data;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnHeaderViewClickListener(View.OnClickListener l) {
        headerListener = l;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View headerView(View convertView) {
        FrameLayout frame = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(context);
        if (frame.getChildCount() == 0)
            frame.addView(new View(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.getChildAt(0).setOnClickListener(headerListener);
        return frame;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < 0)
            return headerView(convertView);
        LinearLayout cell = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            int pad = context.getResources().getDimensionPixelSize(R.dimen.ui_bookshelf_space_v);
            cell.setPadding(pad, pad, pad, pad);
            FrameLayout cover = new FrameLayout(context);
            ImageView img1 = new ImageView(context);
            img1.setId(R.id.ui_item_img1);
            img1.setAdjustViewBounds(true);
            cover.addView(img1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            ImageView img2 = new ImageView(context);
            img2.setId(R.id.ui_item_img2);
            img2.setImageResource(android.R.drawable.checkbox_on_background);
            cover.addView(img2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
            cell.addView(cover);
            TextView title = new TextView(context);
            title.setSingleLine(true);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.addView(title);
        }
        BookItem item = (BookItem) data.get(position);
        ImageView img1 = (ImageView) cell.findViewById(R.id.ui_item_img1);
        img1.setImageDrawable(item.icon instanceof Drawable ? (Drawable) item.icon : null);
        cell.findViewById(R.id.ui_item_img2).setVisibility(editMode || item.selected ? View.VISIBLE : View.GONE);
        ((TextView) ((ViewGroup) cell).getChildAt(1)).setText(item.title);
        return cell;
    }
}
