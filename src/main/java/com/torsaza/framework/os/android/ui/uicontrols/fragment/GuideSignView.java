package com.torsaza.framework.os.android.ui.uicontrols.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.sign.SignManager;

/**
 * Sign-in panel above the shelf: the days signed in a row and a button to the sign centre; the
 * close button hides the panel through the hide callback.
 */
public class GuideSignView extends LinearLayout {

    private NBSApiCallback hideCallback;
    private final TextView signText;

    public GuideSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        signText = new TextView(context);
        addView(signText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button go = new Button(context);
        go.setText(R.string.sign_go);
        go.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignManager.getInstance().openSignCenter(getContext());
            }
        });
        addView(go);
        Button close = new Button(context);
        close.setText(R.string.btn_cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideCallback != null) {
                    hideCallback.onFinished(null);
                }
            }
        });
        addView(close);
    }

    public void setHideCallback(NBSApiCallback callback) {
        this.hideCallback = callback;
    }

    // 有签到信息时显示连续签到天数并返回 true
    public boolean initSignDatas(SignInfo info) {
        if (info == null) {
            return false;
        }
        signText.setText(getContext().getString(R.string.sign_days, info.getCc()));
        return true;
    }
}
