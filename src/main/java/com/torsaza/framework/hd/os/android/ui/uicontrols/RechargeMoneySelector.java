/*
 * Lists recharge amounts as full-width buttons stacked vertically and tracks which one the user
 * picked. setItems rebuilds all buttons from an array of styled titles. Past five titles, only the
 * first four show, and a final "more" button reveals the rest. Button IDs are positions plus one,
 * so onClick turns an ID back into an index, stores it in selectedIndex and marks exactly that
 * button selected. setDefault does the same from code and also expands the list when the chosen
 * index is hidden.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import com.torsaza.framework.hd.R;

/*
 * 金额选择器
 */
public class RechargeMoneySelector extends LinearLayout implements View.OnClickListener {

    // “更多”按钮的ID
    private static final int MORE_BUTTON_ID = 1000;
    /**
     * Indexed by position from 0; button i carries view ID i + 1.
     */
    private Button[] buttons;

    private Context context;

    private Button moreButton;

    /**
     * Holds 0 until a button is chosen or setDefault runs, since nothing else assigns it.
     */
    private int selectedIndex;

    public RechargeMoneySelector(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public RechargeMoneySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Builds one amount button and adds it to this layout itself, so callers only keep the
     * returned reference. Sizes are converted from dip: 20dip left padding, 40dip minimum height
     * and 5dip top margin. Text size 15 is in sp.
     */
    private Button createButton(int id, Spanned text) {
        Button button = new Button(context);
        button.setId(id);
        button.setBackgroundResource(R.drawable.recharge_button_money);
        button.setTextColor(0xFF505050);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setText(text);
        button.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        int vpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        button.setTextSize(15);
        button.setPadding(px, 0, 0, 0);
        button.setMinHeight(hpx);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = vpx;
        button.setLayoutParams(layoutParams);

        addView(button);

        return button;
    }

    /**
     * Looks like the amount buttons but uses the big background and a trailing arrow drawable 5dip
     * from the text. Its fixed ID 1000 lets onClick tell it apart from amount buttons, whose IDs
     * run from 1 to n.
     */
    private Button createMoreButton() {
        Button button = new Button(context);
        button.setId(MORE_BUTTON_ID);
        button.setBackgroundResource(R.drawable.recharge_big_money);
        button.setTextColor(0xFF505050);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setText(R.string.diac_more);
        button.setOnClickListener(this);
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.more_arrow, 0);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        int hpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        int vpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        int drawablePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
        button.setTextSize(15);
        button.setPadding(px, 0, 0, 0);
        button.setMinHeight(hpx);
        button.setCompoundDrawablePadding(drawablePadding);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = vpx;
        button.setLayoutParams(layoutParams);

        addView(button);

        return button;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        int selected = v.getId();

        // The more button reveals every button from index 4 on and hides itself; the selection
        // does not change.
        if (selected == MORE_BUTTON_ID) {
            // 显示剩下的所有按钮
            for (int i = 4; i < buttons.length; i++) {
                buttons[i].setVisibility(View.VISIBLE);
            }
            // 移除更多按钮
            moreButton.setVisibility(View.GONE);
        } else {
            // 设置选中
            selected -= 1;

            // IDs are 1-based, hence the minus one. Clicking the button with ID 3 selects index 2
            // and clears the selected state of all others.
            this.selectedIndex = selected;
            for (int i = 0; i < buttons.length; i++) {
                if (selectedIndex != i) {
                    buttons[i].setSelected(false);
                } else {
                    buttons[i].setSelected(true);
                }
            }
        }
    }

    public void setDefault(int defaultIndex) {
        // Out-of-range indexes and calls before setItems are ignored without changing anything.
        if (buttons == null || defaultIndex < 0 || defaultIndex >= buttons.length)
            return;

        for (int i = 0; i < buttons.length; i++) {
            if (defaultIndex != i) {
                buttons[i].setSelected(false);
            } else {
                buttons[i].setSelected(true);
            }
        }
        this.selectedIndex = defaultIndex;

        // 如果是在更多里面，则要点出来
        if (this.selectedIndex >= 4) {
            // Indexes 4 and up stay hidden until expanded. For example, setDefault(5) on seven
            // items shows buttons 4 to 6 and hides the more button.
            for (int i = 4; i < buttons.length; i++) {
                buttons[i].setVisibility(View.VISIBLE);
            }
            // 移除更多按钮
            if (moreButton != null)
                moreButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置页面内容
     * 
     * @param titles
     */
    public void setItems(Spanned[] titles) {
        // A null array leaves the current buttons in place; otherwise every child view is removed
        // first.
        if (titles != null) {
            removeAllViews();

            int size = titles.length;
            buttons = new Button[size];
            // Five or fewer titles are all shown, and no more button is created.
            if (size <= 5) {
                for (int i = 0; i < size; i++) {
                    buttons[i] = createButton(i + 1, titles[i]);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    buttons[i] = createButton(i + 1, titles[i]);

                    // With more than five titles, for example seven, buttons 0 to 3 show, buttons
                    // 4 to 6 start GONE, and the more button is added after them.
                    if (i >= 4) {
                        buttons[i].setVisibility(View.GONE);
                    }
                }

                moreButton = createMoreButton();
            }
        }
    }

}
