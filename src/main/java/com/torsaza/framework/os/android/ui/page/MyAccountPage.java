package com.torsaza.framework.os.android.ui.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.os.android.model.nbs.NBSConsumeRecord;
import com.torsaza.framework.os.android.model.nbs.NBSConsumeRecordSet;
import com.torsaza.framework.os.android.model.nbs.NBSRecharge;
import com.torsaza.framework.os.android.model.nbs.NBSRechargeSet;
import com.torsaza.framework.os.android.ui.activity.ConsumeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ConsumeActivity's record list (recharge, spending or exchange records). Scrolling to the end of a full
 * page asks ConsumeActivity.pullDownToRefresh for the next page.
 */
public class MyAccountPage extends ListView implements AbsListView.OnScrollListener {

    private int pageIndex = 1;
    private boolean hasMore = false;
    private final List<String[]> rows = new ArrayList<String[]>();
    private final RowAdapter adapter = new RowAdapter();

    public MyAccountPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnScrollListener(this);
    }

    public void resetPageIndex() {
        pageIndex = 1;
    }

    // type 0 recharge records, 2 exchange records
    public void setRechargeData(NBSRechargeSet list, int type) {
        rows.clear();
        for (NBSRecharge r : list) {
            if (type == 2) {
                rows.add(new String[]{"获得 " + r.pot + " 点券", r.corp + "  " + r.submitDate});
            } else {
                rows.add(new String[]{"充值 " + r.yuan + " 元，获得 " + r.amount + " 书币",
                        r.corp + "  " + r.submitDate + "  " + r.status});
            }
        }
        showRows(list.size());
    }

    public void setConsumeData(NBSConsumeRecordSet list, int type) {
        rows.clear();
        for (NBSConsumeRecord r : list) {
            rows.add(new String[]{text(r, "bn") + "  " + text(r, "vn"),
                    "消费 " + text(r, "amt") + " 书币  " + text(r, "dtm")});
        }
        showRows(list.size());
    }

    private void showRows(int count) {
        hasMore = count >= pageIndex * ConsumeActivity.PAGE_COUNT;
        adapter.notifyDataSetChanged();
    }

    private static String text(NBSConsumeRecord r, String key) {
        Object v = r.get(key);
        if (v instanceof Double && ((Double) v) == Math.floor((Double) v)) {
            return Long.toString(((Double) v).longValue());
        }
        return v == null ? "" : v.toString();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && getContext() instanceof ConsumeActivity) {
            hasMore = false;
            pageIndex++;
            ((ConsumeActivity) getContext()).pullDownToRefresh(pageIndex);
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            String[] row = rows.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(row[0]);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(row[1]);
            return convertView;
        }
    }
}
