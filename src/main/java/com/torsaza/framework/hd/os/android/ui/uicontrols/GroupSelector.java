/*
 * Shows a titled group of check boxes built from a string array, with a thin divider between the
 * title and the options. The title TextView is always child 0, and each rebuild through
 * setGroupItem removes every later child before adding a fresh divider and check boxes. Clicks on
 * any option go to one shared GroupItemClickListener, which receives this selector. The
 * package-visible fields checkBoxes, noSelect, selectedIndex and changeListener hold the state it
 * can reach.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.CheckBoxCompat;
import com.torsaza.framework.hd.R;

/**
 * 可以分组的多选
 */
public class GroupSelector extends LinearLayout {

    private Context context;
    private int textSize;

    private TextView titleView;

    CheckBox[] checkBoxes;

    boolean noSelect = false;

    /**
     * -1 means nothing is selected; setSelect records the chosen index here.
     */
    int selectedIndex = -1;

    GroupChangeListener changeListener;

    public GroupSelector(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GroupSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    // 设初始参数
    private void init() {
        textSize = 15;
        // The selector starts hidden (GONE), so it takes no space until a caller makes it visible.
        setVisibility(View.GONE);

        setOrientation(VERTICAL);

        // 标题栏
        titleView = new TextView(context);
        titleView.setTextColor(0xFF7F7F7F);
        titleView.setShadowLayer(1f, 1f, 1f, 0xFFFFFFFF);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lp);
        addView(titleView);
    }

    // 创建分割线
    private View createDivider() {
        View div = new View(context);
        div.setBackgroundColor(0xFFF1F1F1);

        int dip;

        // 高度为1dip
        dip = 1;
        // 1dip is converted to pixels for the current density, for example 1 px at density 1.0 and
        // 3 px at 3.0; the cast truncates the float result.
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        // 上间隔为7dip
        dip = 7;
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        div.setLayoutParams(lp);

        return div;
    }

    // 创建选择
    private CheckBox createCheckBox() {
        // Each option uses the CheckBoxCompat subclass with the app's own check drawable, and its
        // text size follows textSize in sp, like the title.
        CheckBox cb = new CheckBoxCompat(context);

        cb.setButtonDrawable(R.drawable.imgui_checkbox);

        // 与左侧间隔为28dip
        Resources r = context.getResources();
        int dip;
        dip = 10;
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());

        dip = 28;
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
        // Padding is 28dip on the left and 10dip above and below, with none on the right.
        cb.setPadding(padH, padV, 0, padV);

        // 文字属性
        cb.setTextColor(0xFF2A2A2A);
        cb.setShadowLayer(1f, 1f, 1f, 0xFFFFFFFF);
        cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        cb.setLayoutParams(lp);

        return cb;
    }

    /**
     * 设置分组
     */
    public void setGroupItem(String group, String[] items) {
        if (group != null) {
            titleView.setText(group);
        }

        // 清掉原有的（保留标题栏）
        int cnt = getChildCount();
        // Child 0 is the title, so everything from index 1 on, the old divider and check boxes, is
        // removed. A null group keeps the old title text.
        if (cnt > 1) {
            removeViews(1, cnt - 1);
        }

        // 选项
        if (items != null && items.length > 0) {
            // 分割线
            addView(createDivider());

            // 选择项
            checkBoxes = new CheckBox[items.length];
            // One listener instance is shared by all options and holds this selector rather than a
            // single box.
            GroupItemClickListener listener = new GroupItemClickListener(this);
            for (int i = 0; i < items.length; i++) {
                checkBoxes[i] = createCheckBox();

                checkBoxes[i].setText(items[i]);
                // IDs start at 100, so option i gets ID i + 100; for example, the third option
                // gets 102.
                checkBoxes[i].setId(i + 100);
                checkBoxes[i].setOnClickListener(listener);

                addView(checkBoxes[i]);
            }
        }
    }

    /**
     * 设置不可不选标志
     * 
     * @param noSelect
     */
    public void setNoSelect(boolean noSelect) {
        this.noSelect = noSelect;
    }

    /**
     * 设置组条目改变时回调
     * 
     * @param listener
     */
    public void setOnChangedListener(GroupChangeListener listener) {
        changeListener = listener;
    }

    /**
     * 初始设置选的
     * 
     * @param index
     */
    public void setSelect(int index) {
        // This only checks the box and records the index; other boxes are not cleared here. With
        // no options built (checkBoxes null) the call does nothing. setChecked does not go through
        // the click listener.
        if (checkBoxes != null && index < checkBoxes.length) {
            checkBoxes[index].setChecked(true);
            selectedIndex = index;
        }
    }
}
