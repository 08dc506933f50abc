package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown over the page when an online chapter failed to load: a message and a reload button.
 */
public class LoadingFailLayout extends LinearLayout {
    private final Button reload;

    public LoadingFailLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView msg = new TextView(context);
        msg.setText("章节加载失败");
        addView(msg);
        reload = new Button(context);
        reload.setText("重新加载");
        addView(reload);
    }

    public void setOnReloadClickListener(View.OnClickListener l) {
        reload.setOnClickListener(l);
    }
}
