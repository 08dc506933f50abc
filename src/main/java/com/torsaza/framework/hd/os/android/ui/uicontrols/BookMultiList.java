package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List of BookItem rows (icon, title, subtitle, extra text, a check mark on selected rows) in a
 * ListView; base of the file and chapter lists.
 */
public class BookMultiList extends FrameLayout {
    private final ListView listView;
    private ItemList items = new ItemList();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindRow(convertView instanceof LinearLayout ? (LinearLayout) convertView : createRow(), (BookItem) items.get(position));
        }
    };

    public BookMultiList(Context context) {
        this(context, null);
    }

    public BookMultiList(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private LinearLayout createRow() {
        Context c = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(c);
        icon.setPadding(0, 0, pad, 0);
        row.addView(icon);
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(c);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        TextView subtitle = new TextView(c);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(subtitle);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(new TextView(c));
        ImageView mark = new ImageView(c);
        mark.setImageResource(android.R.drawable.checkbox_on_background);
        row.addView(mark);
        return row;
    }

    private View bindRow(LinearLayout row, BookItem item) {
        ImageView icon = (ImageView) row.getChildAt(0);
        icon.setImageDrawable(item.icon instanceof Drawable ? (Drawable) item.icon : null);
        icon.setVisibility(item.icon instanceof Drawable ? View.VISIBLE : View.GONE);
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(item.title);
        ((TextView) texts.getChildAt(1)).setText(item.subtitle);
        texts.getChildAt(1).setVisibility(item.subtitle != null ? View.VISIBLE : View.GONE);
        ((TextView) row.getChildAt(2)).setText(item.extra);
        row.getChildAt(3).setVisibility(item.selected ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Shows the given rows. The two numbers are display options the callers pass; every row here
     * shows the fields its item has.
     */
    public void setData(ItemList items, int option1, int option2) {
        this.items = items != null ? items : new ItemList();
        adapter.notifyDataSetChanged();
    }

    public BookMultiList getList() {
        return this;
    }

    public ListView getListView() {
        return listView;
    }

    public int getCount() {
        return items.size();
    }

    public void setSelectionItem(int position) {
        listView.setSelection(position);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
    }

    /** Plays the given layout animation (res/anim layoutAnimation) over the rows. */
    public void setListAnimation(int animationId) {
        listView.setLayoutAnimation(android.view.animation.AnimationUtils.loadLayoutAnimation(getContext(), animationId));
        listView.startLayoutAnimation();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
        listView.setOnItemLongClickListener(l);
    }
}
