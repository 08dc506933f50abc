package com.torsaza.framework.os.android.net.nbs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// 请求进行中显示的等待框：转圈和一行提示文字。
public class WaitDialog extends Dialog implements IFeedbackUI {

    private TextView text;

    public WaitDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }

    public void setMessage(int resId) {
        text.setText(resId);
    }

    public void setMessage(String message) {
        text.setText(message);
    }
}
