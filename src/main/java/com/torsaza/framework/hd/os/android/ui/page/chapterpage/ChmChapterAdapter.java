package com.torsaza.framework.hd.os.android.ui.page.chapterpage;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsaza.framework.model.file.InnerFileInfo;

import java.util.ArrayList;

/**
 * Tree rows of a CHM/EPUB table of contents: an entry is shown when every entry above it on a
 * lower level is expanded; rows are indented by level. toggle expands or collapses a row.
 */
public class ChmChapterAdapter extends BaseAdapter {
    private final ChmChapterPage page;
    private final Context context;
    private final ArrayList items;
    private final ArrayList<Integer> visible = new ArrayList<Integer>();

    public ChmChapterAdapter(ChmChapterPage page, Context context, ArrayList items) {
        this.page = page;
        this.context = context;
        this.items = items;
    }

    /** Rebuilds the visible rows from the entries' expand flags. */
    public void refresh() {
        visible.clear();
        int hiddenBelow = Integer.MAX_VALUE;
        for (int i = 0; items != null && i < items.size(); i++) {
            InnerFileInfo info = (InnerFileInfo) items.get(i);
            if (info == null) {
                continue;
            }
            if (info.nodeLevel > hiddenBelow) {
                continue;
            }
            hiddenBelow = Integer.MAX_VALUE;
            visible.add(i);
            if (!info.isLeafNode && !info.isExpand) {
                hiddenBelow = info.nodeLevel;
            }
        }
        notifyDataSetChanged();
    }

    /** Index in the entry list of the row at position, -1 when there is none. */
    public int getItemIndex(int position) {
        return position >= 0 && position < visible.size() ? visible.get(position) : -1;
    }

    public void toggle(int position) {
        int index = getItemIndex(position);
        if (index >= 0) {
            InnerFileInfo info = (InnerFileInfo) items.get(index);
            info.isExpand = !info.isExpand;
            refresh();
        }
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(visible.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        InnerFileInfo info = (InnerFileInfo) getItem(position);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(pad + pad * info.nodeLevel, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText((info.isLeafNode ? "" : (info.isExpand ? "- " : "+ ")) + info.title);
        return row;
    }
}
