/*
 * A TextView that converts 5 sp to pixels into lineSpacing at construction, using the current font
 * scale; the constructors' init step adds nothing else.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AvatarTextView extends TextView {
    /**
     * Field initializers run after super(...), so getResources() is ready here. With density 2 and
     * font scale 1, 5 sp is 10 px.
     */
    private float lineSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            5,
            getResources().getDisplayMetrics());

    public AvatarTextView(Context context) {
        super(context);
        init();
    }

    public AvatarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

}
