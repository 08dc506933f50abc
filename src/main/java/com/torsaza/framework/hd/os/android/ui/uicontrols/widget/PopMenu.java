package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu shown in a PopupWindow under (or above) an anchor view: an optional row of header
 * icons over a list of text items. A tap on an item goes to the item listener with this menu as
 * the DialogInterface and the item's position.
 */
public class PopMenu implements DialogInterface, AdapterView.OnItemClickListener, View.OnClickListener {
    private final Context context;
    PopupWindow window;
    ListView listView;
    private CharSequence[] items = new CharSequence[0];
    private PopMenuItem[] menuItems;
    private DialogInterface.OnClickListener itemListener;
    private PopMenuCallback menuListener;
    private final List<Integer> headerItems = new ArrayList<Integer>();
    private int dropdownGravity = 0;
    private int verticalGravity = 0;
    private int verticalOffset = 0;
    private float scaleWidth = 0;

    public PopMenu(Context context) {
        this.context = context;
    }

    private int dip(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private CharSequence[] texts() {
        if (menuItems == null)
            return items;
        CharSequence[] t = new CharSequence[menuItems.length];
        for (int i = 0; i < t.length; i++)
            t[i] = menuItems[i].showNewFlag ? menuItems[i].text + " (new)" : menuItems[i].text;
        return t;
    }

    /** The list's adapter over the current texts, in white on the dark popup. */
    private ArrayAdapter<CharSequence> adapter() {
        return new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, texts()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextColor(Color.WHITE);
                return v;
            }
        };
    }

    /** Builds the popup content from the current items and header icons. */
    public void create() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFF3C3F45);
        if (!headerItems.isEmpty()) {
            LinearLayout header = new LinearLayout(context);
            for (int i = 0; i < headerItems.size(); i++) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(headerItems.get(i));
                icon.setTag(i);
                icon.setOnClickListener(this);
                header.addView(icon, new LinearLayout.LayoutParams(0, dip(44), 1));
            }
            content.addView(header);
        }
        listView = new ListView(context);
        listView.setAdapter(adapter());
        listView.setOnItemClickListener(this);
        content.addView(listView);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
    }

    /**
     * Shows the menu at the anchor: width is anchor width times the scale (when set), horizontal
     * gravity 0 aligns left edges, 1 right edges, other values centre; vertical gravity 4 puts
     * the menu above the anchor, otherwise below; the vertical offset is added.
     */
    public void showAnchored(View anchor) {
        if (window == null)
            create();
        int width = scaleWidth > 0 ? (int) (anchor.getWidth() * scaleWidth) : dip(160);
        window.setWidth(width);
        View content = window.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int x;
        if (dropdownGravity == 0)
            x = 0;
        else if (dropdownGravity == 1)
            x = anchor.getWidth() - width;
        else
            x = (anchor.getWidth() - width) / 2;
        int y = verticalOffset;
        if (verticalGravity == 4)
            y -= anchor.getHeight() + content.getMeasuredHeight();
        window.showAsDropDown(anchor, x, y, Gravity.NO_GRAVITY);
    }

    @Override
    public void dismiss() {
        if (window != null)
            window.dismiss();
    }

    @Override
    public void cancel() {
        dismiss();
    }

    public boolean isMenuShowing() {
        return window != null && window.isShowing();
    }

    /** Rebuilds the list from the current items, e.g. after a "new" flag changed. */
    public void refresh() {
        if (listView != null)
            listView.setAdapter(adapter());
    }

    public void setDropdownGravity(int gravity) {
        dropdownGravity = gravity;
    }

    public void setScaleWidth(float ratio) {
        scaleWidth = ratio;
    }

    public void setVerticalGravity(int gravity) {
        verticalGravity = gravity;
    }

    public void setVerticalOffset(int offset) {
        verticalOffset = offset;
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        this.menuItems = null;
        this.itemListener = listener;
        refresh();
    }

    public void setMenuItems(PopMenuItem[] items, DialogInterface.OnClickListener listener) {
        this.menuItems = items;
        this.itemListener = listener;
        refresh();
    }

    public void setMenuListener(PopMenuCallback listener) {
        menuListener = listener;
    }

    public void clearHeaderItems() {
        headerItems.clear();
    }

    public void addHeaderItem(int drawableRes) {
        headerItems.add(drawableRes);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (itemListener != null)
            itemListener.onClick(this, position);
    }

    @Override
    public void onClick(View v) {
        if (menuListener != null)
            menuListener.onHeaderItemClick(this, v, (Integer) v.getTag());
    }
}
