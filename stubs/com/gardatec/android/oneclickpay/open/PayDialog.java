package com.gardatec.android.oneclickpay.open;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the gardatec pay SDK's PayDialog: a message box with a title, a message and a positive
// button ("确定" unless set) plus a negative one ("取消" unless set) when a negative text or listener is
// given; a press closes the box and tells that button's listener.
public class PayDialog extends Dialog {

    private String title;
    private CharSequence message;
    private String positiveText = "确定";
    private String negativeText;
    private DialogClickListener positiveListener;
    private DialogClickListener negativeListener;

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    public void setNegativeText(String text) {
        negativeText = text;
    }

    public void setPositiveListener(DialogClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(DialogClickListener listener) {
        negativeListener = listener;
    }

    @Override
    public void show() {
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        box.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, pad, 0, pad);
        box.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        if (negativeText != null || negativeListener != null) {
            buttons.addView(button(negativeText != null ? negativeText : "取消", negativeListener),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        buttons.addView(button(positiveText, positiveListener),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        box.addView(buttons);
        setContentView(box);
        super.show();
    }

    private Button button(String text, final DialogClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(PayDialog.this);
                }
            }
        });
        return button;
    }
}
