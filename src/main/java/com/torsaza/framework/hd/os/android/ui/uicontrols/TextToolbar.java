/*
 * Fills an AbsToolbar with five text buttons from an inflated layout and offers bulk setters that
 * loop over getButton for indexes 0 to 4.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class TextToolbar extends AbsToolbar {

    public TextToolbar(Context context) {
        this(context, null);
    }

    public TextToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    @Override
    public int getButtonCount() {
        return 5;
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Inflates the layout and applies the selector background before the base class's handling
        // runs.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2130903114, this, true);
        setSelector(2130838216);
        super.initAttributes(context, attrs, defStyle);
    }

    public void setPressed(int index) {
        final int N = getButtonCount();
        for (int i = 0; i < N; ++i) {
            View v = getButton(i);
            // Only the button at index is selected; an index outside 0 to 4 clears all five.
            boolean pressed = (index == i);
            v.setSelected(pressed);
        }
        invalidate();
    }

    @Override
    public void setSelector(int res) {
        final int N = getButtonCount();
        for (int i = 0; i < N; ++i) {
            ((TextView) getButton(i)).setBackgroundResource(res);
        }
    }

    public void setTextColor(int textColor) {
        final int N = getButtonCount();
        for (int i = 0; i < N; ++i) {
            TextView tv = (TextView)getButton(i);
            // Missing buttons are skipped here, unlike in setTextSize.
            if(null != tv){
                tv.setTextColor(textColor);
            }
        }
    }

    public void setTextSize(float size) {
        int buttonCount = getButtonCount();
        for (int i = 0; i < buttonCount; ++i) {
            TextView tv = (TextView) getButton(i);
            // Size is read as scaled pixels, so it follows the user's font scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
