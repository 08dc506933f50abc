package com.torsaza.framework.os.android.ui.uicontrols;

import android.content.Context;
import android.widget.Toast;

// 按毫秒给出显示时长的提示：3 秒及以上用长提示，否则用短提示。
public class Toast2 {

    private Toast toast;

    private Toast2(Toast toast) {
        this.toast = toast;
    }

    public static Toast2 makeText(Context context, CharSequence text, int durationMs) {
        return new Toast2(Toast.makeText(context, text, durationMs >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
