package com.gardatec.android.oneclickpay.open;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

// Stand-in for the gardatec pay SDK's MyKeyboardWindow: the pay screen's own number pad (1-9, X, 0,
// delete) that types into the focused field, since the card fields keep the system keyboard off.
public class MyKeyboardWindow extends LinearLayout implements View.OnClickListener {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "X", "0", "\u232b"};

    public MyKeyboardWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                Button key = new Button(context);
                key.setText(KEYS[row * 3 + col]);
                key.setOnClickListener(this);
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View key) {
        View focus = getRootView().findFocus();
        if (!(focus instanceof EditText)) {
            return;
        }
        EditText field = (EditText) focus;
        String label = ((Button) key).getText().toString();
        int start = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
        int end = Math.max(0, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
        if (label.equals(KEYS[11])) {
            if (start != end) {
                field.getText().delete(start, end);
            } else if (start > 0) {
                field.getText().delete(start - 1, start);
            }
        } else {
            field.getText().replace(start, end, label);
        }
    }
}
