/*
 * Shows a title and the currently chosen item as one clickable row. A click opens a ChoiceDialog
 * over the items at the current index and hands it a SelectorDialogListener built on this
 * selector. The row starts hidden and shows placeholder text until setGroupItem supplies items
 * that cover the stored index.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

public class SingleSelector extends LinearLayout implements View.OnClickListener {

    private TextView titleText;
    private TextView valueText;
    private CharSequence[] items;
    private int selectedIndex = 0;
    SelectChangeListener changedListener;
    private String title;
    /**
     * Read from the first attribute of the SingleSelector styleable, default true; it sets the row
     * orientation and whether the value stays on one line.
     */
    private boolean horizontal = true;
    private int textSize;
    
    private Context context;

    public SingleSelector(Context context) {
		super(context);
		this.context = context;
		initView();
	}
    
    public SingleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes must be read before initView, which uses horizontal for the orientation and
        // the single-line mode.
        readAttributes(attrs);
        initView();
    }

    public SingleSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    private void initView() {
        setOnClickListener(this);
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        setBackgroundResource(2130837981);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        textSize = 15;
        // 8 dp converted to pixels for the value's right padding; at a density of 2.0 that is 16
        // px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.f, dm);
        setVisibility(View.GONE);
        titleText = new TextView(this.context);
        titleText.setTextColor(0xff505050);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams p1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p1.gravity = Gravity.CENTER_VERTICAL;
        titleText.setLayoutParams(p1);
        addView(titleText);

        valueText = new TextView(this.context);
        valueText.setSingleLine(horizontal);
        valueText.setTextColor(0xff505050);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        LayoutParams p2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        p2.gravity = Gravity.CENTER_VERTICAL;
        p2.weight = 1;
        valueText.setLayoutParams(p2);
        valueText.setGravity(Gravity.CENTER_VERTICAL);
        valueText.setPadding(0, 0, padding, 0);
        valueText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 2130837723, 0);
        addView(valueText);

        // 默认选择第一个
        setSelect(0);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SingleSelector);
        horizontal = a.getBoolean(0, true);
        a.recycle();
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each click, using the items and index held at that moment.
        ChoiceDialog d = new ChoiceDialog(getContext());
        d.setItems(items, selectedIndex, new SelectorDialogListener(this));
        d.setTitle(title);
        d.show();
    }

    public void setGroupItem(String title, CharSequence[] items) {
        this.title = title;
        this.items = items;
        titleText.setText(title);
        // Re-applies the stored index to the new items, so an index set earlier shows its item now
        // if it is in range.
        setSelect(selectedIndex);
    }

    public void setOnChangedListener(SelectChangeListener l) {
        this.changedListener = l;
    }

    public void setSelect(int index) {
        // The index is kept even when out of range; with three items, index 3 or -1 shows the
        // placeholder text, as does any index while items is null.
        this.selectedIndex = index;
        if (index < 0 || null == items || index > items.length - 1)
            valueText.setText("请选择");
        else
            valueText.setText(items[index]);
    }
}
