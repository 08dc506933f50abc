/*
 * Inflates a centred vertical panel holding an icon and a title from the info layout and paints it
 * with the shared tips background colour. The two child views are looked up once, after inflation.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torsaza.framework.hd.R;

/*
 * 信息，包含文本与图标
 */
public class InfoView extends LinearLayout {

    // 提示图标
    private ImageView iconView;

    // 提示文字
    private TextView titleView;

    /**
     * 构造函数
     * 
     * @param context
     */
    public InfoView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param attrs
     */
    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     * 
     * @param context
     */
    protected void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the findViewById lookups below, because those children exist
        // only after it.
        inflater.inflate(R.layout.view_info, this, true);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // The background colour comes from a colour resource, so it follows resource qualifiers
        // rather than a fixed value.
        int color = context.getResources().getColor(R.color.global_tips_bg);
        setBackgroundColor(color);

        iconView = (ImageView) findViewById(R.id.info_icon);
        titleView = (TextView) findViewById(R.id.info_title);
    }
}
