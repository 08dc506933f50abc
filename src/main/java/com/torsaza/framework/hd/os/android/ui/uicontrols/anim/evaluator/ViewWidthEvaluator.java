package com.torsaza.framework.hd.os.android.ui.uicontrols.anim.evaluator;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

/**
 * Animates a view's width: each evaluated value is set as the view's layout width.
 */
public class ViewWidthEvaluator extends IntEvaluator {
    private final View view;

    public ViewWidthEvaluator(View view) {
        this.view = view;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        Integer width = super.evaluate(fraction, startValue, endValue);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.setLayoutParams(params);
        }
        return width;
    }
}
