/*
 * Builds a horizontal row of two to five text buttons from parallel text and ID resource arrays.
 * Every click on them goes to one ToolbarClickListener together with a tag fixed at setup. When
 * told that the hosting panel's anchor has moved, it swaps the first button's shadow background.
 * setupItems must run before setAnchorState or onAnchorChanged, because both index into items.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.R;

/*
 * 浮动文本条
 * setupItems，负责初始化并生成文本条按钮
 */
public final class FloatingTextToolbar extends LinearLayout implements android.view.View.OnClickListener,
        OnAnchorChangedListener {

    // 条目
    private TextView[] items;
    // 记录当前位置
    private int anchorState = 0;
    // 按钮被单击时回调
    private ToolbarClickListener clickListener;
    // 标识
    private Object clickTag;

    /**
     * 构造函数
     * 
     * @param context
     */
    public FloatingTextToolbar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public FloatingTextToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        // 不能被激活
        setClickable(false);
        // The bar itself takes neither clicks nor focus; only the item TextViews built in
        // setupItems register a click listener.
        setFocusable(false);
    }

    /**
     * 设置工具条的位置，上或下
     * 
     * @param anchor
     */
    public void setAnchorState(int anchor) {
        // Anchor 2 means the bar sits above its anchor point, and any other value means below. The
        // background changes only when the value differs from the recorded state, so with the
        // initial state 0, a first call with 0 leaves item 0's background untouched.
        if (anchor != anchorState) {
            if (anchor == 2) {
                items[0].setBackgroundResource(R.drawable.imgui_shadow_bottom2);
            } else {
                items[0].setBackgroundResource(R.drawable.imgui_shadow_top2);
            }
            anchorState = anchor;
        }
    }

    // 监控浮动面板锚点变化并自动更新背影资源
    @Override
    public void onAnchorChanged(FloatingPanel panel, int anchor) {
        setAnchorState(anchor);
    }

    /**
     * 设置条目
     * 
     * @param textRes
     *            按钮文字资源
     * @param idRes
     *            按钮ID资源
     * @param anchor
     *            锚点
     * @param listener
     *            点击监控
     */
    public void setupItems(int[] textRes, int[] idRes, int anchor, ToolbarClickListener listener, Object tag) {
        if (textRes == null || idRes == null) {
            return;
        }

        // Fewer than two texts builds nothing and keeps the previous listener and tag. More than
        // five is cut to five, so seven entries give cnt = 5, and idRes must hold at least cnt
        // entries.
        if (textRes.length < 2) {
            return;
        }

        int cnt = textRes.length > 5 ? 5 : textRes.length;
        items = new TextView[cnt];

        for (int i = 0; i < cnt; i++) {
            items[i] = new TextView(getContext());
            items[i].setGravity(Gravity.CENTER);
            items[i].setId(idRes[i]);
            items[i].setText(textRes[i]);
            items[i].setOnClickListener(this);
            items[i].setTextColor(0xff55595e);

            if (ActivityUtil.isLargeScreen(getContext())) {
                // Text sizes without a unit are in sp, so large screens get 24sp and others 12sp.
                items[i].setTextSize(24);
            } else {
                items[i].setTextSize(12);
            }

            addView(items[i]);
        }

        // 背影
        items[cnt - 1].setBackgroundResource(R.drawable.imgui_textbtn_alone);

        // The last item already has the stand-alone background, and this loop gives the middle
        // background to indexes cnt-2 down to 1. For example, cnt = 4 sets items 2 and 1, leaving
        // item 0 to setAnchorState.
        for (int i = cnt - 1; --i > 0;) {
            items[i].setBackgroundResource(R.drawable.imgui_textbtn_middle);
        }

        setAnchorState(anchor);

        // 保存参数
        clickListener = listener;
        clickTag = tag;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The same tag is passed for every button, so the listener tells buttons apart by the
            // clicked view, whose ID came from idRes.
            clickListener.onToolbarClick(v, clickTag);
        }
    }

}
