package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-way switch of the points pages ("获得" / "消耗"): a tap on a side selects it and reports
 * onClick(true) for the left side, onClick(false) for the right.
 */
public class SwitchView extends LinearLayout {

    public interface SwitchClick {
        void onClick(boolean isOn);
    }

    private final TextView onText;
    private final TextView offText;
    private boolean isOn = true;
    private SwitchClick switchClick;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        onText = side(context, "获得", true);
        offText = side(context, "消耗", false);
        showState();
    }

    private TextView side(Context context, String text, final boolean on) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(24, 8, 24, 8);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOn == on) {
                    return;
                }
                isOn = on;
                showState();
                if (switchClick != null) {
                    switchClick.onClick(isOn);
                }
            }
        });
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }

    private void showState() {
        onText.setSelected(isOn);
        offText.setSelected(!isOn);
        onText.setBackgroundColor(isOn ? 0xFF3A8EE6 : 0xFFFFFFFF);
        offText.setBackgroundColor(isOn ? 0xFFFFFFFF : 0xFF3A8EE6);
        onText.setTextColor(isOn ? 0xFFFFFFFF : 0xFF333333);
        offText.setTextColor(isOn ? 0xFF333333 : 0xFFFFFFFF);
    }

    public void setOnSwitchClick(SwitchClick click) {
        switchClick = click;
    }
}
