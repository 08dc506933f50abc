/*
 * Drives a five-slot icon toolbar whose slot views come from an inflated layout and are looked up
 * through the superclass's getButton. Each slot keeps a normal drawable and an optional pressed
 * drawable in two parallel arrays indexed by position. setItem fills those arrays and shows or
 * hides the slot, and setPressed then chooses between them. A pressed slot shows its pressed icon
 * when one exists and otherwise uses the superclass's selectorResId background; releasing restores
 * the normal icon and clears the background.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.torsaza.framework.hd.R;

/*
 * 图标工具条
 */
public class IconToolbar extends AbsToolbar {

    /**
     * Both arrays hold five entries to match getButtonCount, indexed by slot position from 0 to 4.
     */
    private Drawable[] normalIcons = { null, null, null, null, null };

    private Drawable[] pressedIcons = { null, null, null, null, null };

    /**
     * 构造函数
     * 
     * @param context
     */
    public IconToolbar(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public IconToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public IconToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @Override
    public int getButtonCount() {
        return 5;
    }

    /**
     * 初始化
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated before super.initAttributes runs, so its children are already
        // present for the superclass's setup.
        inflater.inflate(R.layout.view_icon_toolbar, this, true);

        super.initAttributes(context, attrs, defStyle);
    }

    /**
     * 设置按钮图标
     * 
     * @param pos
     *            0开始
     * @param nResId
     *            必须提供，否则无效
     * @param hotResId
     *            可选
     * @param value
     *            按钮值（基于应用描述，可用作中间值）
     * @return
     */
    public boolean initItem(int pos, int nResId, int hotResId, int value) {
        Drawable n, h;
        n = getContext().getResources().getDrawable(nResId);
        // A hotResId of 0 means no pressed icon. nResId is always resolved, and setItem treats a
        // null normal drawable as an empty slot.
        h = hotResId == 0 ? null : getContext().getResources().getDrawable(hotResId);

        return setItem(pos, n, h, value);
    }

    /**
     * 设置指定按钮的资源
     * 
     * @param pos
     * @param ndraw
     * @param hdraw
     * @param value
     * @return
     */
    public boolean setItem(int pos, Drawable ndraw, Drawable hdraw, int value) {
        boolean res = false;

        // A slot is usable only with a normal drawable; a pressed drawable alone is not enough.
        boolean usable = ndraw != null;

        // 先更新框架以及有效性
        ViewGroup div = (ViewGroup) getButton(pos);
        // When getButton yields null for pos, nothing changes and false is returned.
        if (div != null) {
            ImageView iv = (ImageView) div.findViewById(R.id.icontb_icon);

            if (usable) {
                div.setVisibility(View.VISIBLE);
                iv.setImageDrawable(ndraw);

                // 值标记
                div.setTag(value);
                // The caller's value travels on the slot as its tag, and this toolbar becomes the
                // click and long-click listener, but only for usable slots.
                div.setOnClickListener(this);
                div.setOnLongClickListener(this);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the other slots do
                // not shift.
                div.setVisibility(View.INVISIBLE);
                iv.setImageDrawable(null);
                div.setTag(null);
            }

            // 更新资源
            normalIcons[pos] = ndraw;
            pressedIcons[pos] = hdraw;

            res = true;
        }

        return res;
    }

    /**
     * 设置指定按钮提示
     */
    public void setItemTips(int pos, boolean show) {
        // 先更新框架以及有效性
        ViewGroup div = (ViewGroup) getButton(pos);
        if (div != null) {
            // Shows the slot's extra marker view, or removes it from layout with GONE.
            View v = div.findViewById(R.id.icontb_icon_eff);
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setPressed(int value) {
        // 更新动态资源
        for (int i = 0; i < getButtonCount(); i++) {
            // value is compared with slot indexes, not with the tags from setItem. A value of 2
            // presses slot 2 and releases slots 0, 1, 3 and 4, while -1 releases all of them.
            setPressed(i, value == i);
        }

        invalidate();
    }

    /**
     * 按某些状态更新单个按钮的背景和图标
     * 
     * @param pos
     *            按钮位置（序列号）
     * @param value
     */
    public void setPressed(int pos, boolean value) {
        // 按钮上的子icon, 及其他
        ViewGroup div = (ViewGroup) getButton(pos);
        ImageView iv = (ImageView) div.findViewById(R.id.icontb_icon);

        // 离屏的条目就略过了
        if (iv == null || div.getVisibility() != View.VISIBLE)
            return;

        // Slots that are not VISIBLE returned just above, so only usable slots change here.
        if (value == true) {
            // 当前按钮为选种状态

            // 按钮图标与背景
            if (pressedIcons[pos] != null) {
                // 有提供刻意按下的icon，就换一下icon
                iv.setImageDrawable(pressedIcons[pos]);
            } else if (selectorResId != 0) {
                // 没有提供刻意按下的icon，使用默认的背景效果
                div.setBackgroundResource(selectorResId);
            }
        } else {
            // 恢复，换背景就恢复正常背景
            iv.setImageDrawable(normalIcons[pos]);
            // Clearing the background undoes a selectorResId background set while the slot was
            // pressed.
            div.setBackgroundDrawable(null);
        }
    }

}
