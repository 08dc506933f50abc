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

    private int autoHideMs = 0;
    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                hide();
            }
        }
    };

    // 显示后最多停留 autoHideMs 毫秒
    public WaitDialog(Context context, int autoHideMs, boolean cancelable) {
        this(context, cancelable);
        this.autoHideMs = autoHideMs;
    }

    @Override
    public void show() {
        super.show();
        if (autoHideMs > 0 && getWindow() != null) {
            getWindow().getDecorView().removeCallbacks(autoHide);
            getWindow().getDecorView().postDelayed(autoHide, autoHideMs);
        }
    }

    // 是否被用户按返回键取消（第三方章节页据此决定是否返回所选章节）
    private boolean backToCancel = false;

    public boolean getBackToCancel() {
        return backToCancel;
    }

    public void setBackToCancel(boolean backToCancel) {
        this.backToCancel = backToCancel;
    }

    @Override
    public void onBackPressed() {
        if (isShowing()) {
            backToCancel = true;
        }
        super.onBackPressed();
    }

    public void setMessage(int resId) {
        text.setText(resId);
    }

    public void setMessage(String message) {
        text.setText(message);
    }
}
