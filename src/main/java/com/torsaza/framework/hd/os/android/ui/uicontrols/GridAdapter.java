package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter of ToolboxGrid: one cell per id, its icon above its label.
 */
class GridAdapter extends BaseAdapter {
    private final ToolboxGrid grid;

    GridAdapter(ToolboxGrid grid) {
        this.grid = grid;
    }

    @Override
    public int getCount() {
        return grid.ids.length;
    }

    @Override
    public Object getItem(int position) {
        return grid.ids[position];
    }

    @Override
    public long getItemId(int position) {
        return grid.ids[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setText(grid.labels[position]);
        cell.setCompoundDrawablesWithIntrinsicBounds(0, grid.icons[position], 0, 0);
        return cell;
    }
}
