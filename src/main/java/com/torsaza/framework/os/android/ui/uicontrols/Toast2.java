package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

// 按毫秒给出显示时长的提示：3 秒及以上用长提示，否则用短提示。可在任何线程调用，提示在主线程显示。
public class Toast2 {

    private final Context context;
    private final CharSequence text;
    private final int duration;

    private Toast2(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static Toast2 makeText(Context context, CharSequence text, int durationMs) {
        return new Toast2(context, text, durationMs >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    // 提示文字放在 id 为 android.R.id.message 的文字框里（调用方会取它来设置对齐）
    public static Toast makeText(Context context, int resId, int duration) {
        Toast toast = new Toast(context);
        android.widget.TextView text = new android.widget.TextView(context);
        text.setId(android.R.id.message);
        text.setText(resId);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setBackgroundColor(0xCC000000);
        text.setTextColor(0xFFFFFFFF);
        toast.setView(text);
        toast.setDuration(duration);
        return toast;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
