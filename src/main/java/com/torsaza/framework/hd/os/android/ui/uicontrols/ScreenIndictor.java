/*
 * Shows a row of dot images, one per screen, with the current screen drawn using the selected
 * drawable and the rest using the normal one. setIndicator rebuilds all dots, while setCurScreen
 * only swaps images on the dots already built, so it relies on the child count matching count.
 * Construction builds four dots with the first one selected. Both drawables are released on detach
 * and reloaded from the default resources on attach.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.torsaza.framework.hd.R;

/**
 * 一个简单的屏幕指示器控件，只用于标识
 */
public class ScreenIndictor extends LinearLayout {

    private Drawable selectedDrawable;
    private Drawable normalDrawable;

    // 当前屏
    private int currentIndex = -1;
    // 总屏数
    private int count = 0;

    public ScreenIndictor(Context context) {
        super(context, null);
        init(context);
    }

    public ScreenIndictor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 
     * @param cnt
     *            总屏数
     * @param curIndex
     *            当前屏
     */
    public void setIndicator(int cnt, int curIndex) {
        setIndicator(cnt, curIndex, null, null);
    }

    /**
     * 设置指示器，若指定图标Drawable则替换默认图标
     * 
     * @param cnt
     * @param curIndex
     * @param selectedDrawable
     * @param normalDrawable
     */
    public void setIndicator(int cnt, int curIndex, Drawable selectedDrawable, Drawable normalDrawable) {
        // A current index at or past the count is rejected before anything is cleared, so (3, 3)
        // keeps the old dots. A negative index builds the dots with none selected.
        if (curIndex >= cnt)
            return;
        
        removeAllViews();
        
        count = cnt;
        currentIndex = curIndex;

        // A null drawable keeps the one already held, so custom drawables stay in use across later
        // calls until the view is detached.
        if (selectedDrawable != null) {
            this.selectedDrawable = selectedDrawable;
        }

        if (normalDrawable != null) {
            this.normalDrawable = normalDrawable;
        }

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable((i == currentIndex) ? this.selectedDrawable : this.normalDrawable);

            // Padding of 5 px on each side, not dip, spaces the dots.
            iv.setPadding(5, 0, 5, 0);
            addView(iv, lp);
        }
    }

    /**
     * 初始化相关
     * 
     * @param context
     */
    protected void init(Context context) {
        selectedDrawable = getContext().getResources().getDrawable(R.drawable.screen_indictor_selected);
        normalDrawable = getContext().getResources().getDrawable(R.drawable.screen_indictor_normal);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // The view sets its own LinearLayout params with centre gravity; a parent may replace them
        // when adding it.
        setLayoutParams(lp);
        setOrientation(LinearLayout.HORIZONTAL);

        // 缺省生成4屏
        setIndicator(4, 0);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach drops the drawables; attach loads the defaults again.
        this.selectedDrawable = null;
        this.normalDrawable = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only null drawables are reloaded, and always from the default resources, so custom
        // drawables given to setIndicator are not brought back after re-attachment. Dots already
        // built keep their images until the next setIndicator or setCurScreen.
        if (selectedDrawable == null) {
            selectedDrawable = getContext().getResources().getDrawable(R.drawable.screen_indictor_selected);
        }
        if (normalDrawable == null) {
            normalDrawable = getContext().getResources().getDrawable(R.drawable.screen_indictor_normal);
        }
    }

    /**
     * 设置当前屏
     * 
     * @param curIndex
     */
    public void setCurScreen(int curIndex) {
        // There is no range check: an index outside 0 to count-1 leaves every dot normal.
        currentIndex = curIndex;
        // 同步视图
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageDrawable(i == currentIndex ? selectedDrawable : normalDrawable);
        }
    }

}
