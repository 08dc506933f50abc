/*
 * Builds a centered confirmation dialog from a fixed layout with a title and two buttons, using
 * chained setters. builder() must run first, because it creates the Dialog and looks up the views
 * that every setter, setLayout and show() use. Each setter records which parts were configured.
 * show() applies visibility through setLayout just before the dialog appears.
 */
package com.torsaza.framework.os.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

public class CancelAccountDialog {

    private Context context;
    private Dialog dialog;
    private Button tv_neg;
    private Button tv_pos;
    private TextView txt_title;

    /**
     * Fetched in the constructor from the window service; the shown methods never read it again.
     */
    private Display display;

    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public CancelAccountDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    public CancelAccountDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cancel_account, null);
        // 获取自定义Dialog布局中的控件

        txt_title = (TextView) view.findViewById(R.id.tv_logout_prompt_title);
        tv_neg = (Button) view.findViewById(R.id.btn_logout_prompt);
        tv_pos = (Button) view.findViewById(R.id.btn_logout_prompt_login);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.BackDialogTheme);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        // 设置Dialog位置
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero offsets keep the window exactly at the gravity-centered position.
        lp.x = 0; // dialog的位置基于中心位置偏移x像素
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public CancelAccountDialog setTitle(String title) {
        showTitle = true;
        // An empty title is replaced by a fixed default text, while null goes to setText
        // unchanged.
        if ("".equals(title)) {
            txt_title.setText("标题");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    /**
     * //设置点击dialog dismiss状态 // true: 表示点击dialog外面时dismiss// false:
     * 表示点击dialog外面时不dismissdialog有效
     * **/
    public CancelAccountDialog setOutSideCancleable(boolean cancle) {
        dialog.setCanceledOnTouchOutside(cancle);
        return this;
    }

    public CancelAccountDialog setCancelable(boolean cancle) {
        dialog.setCancelable(cancle);
        return this;
    }

    /**
     * Null or empty text keeps the layout's own label. The wrapper calls the caller's listener
     * before dismissing, so the listener runs while the dialog is still open. The listener must
     * not be null, or the click throws.
     */
    public CancelAccountDialog setPositiveButton(String text, final OnClickListener listener) {
        showPosBtn = true;
        if (text != null && !"".equals(text)) {
            tv_pos.setText(text);
        }
        tv_pos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Works the same way as setPositiveButton but on the other button; it too needs a non-null
     * listener.
     */
    public CancelAccountDialog setNegativeButton(String text, final OnClickListener listener) {
        showNegBtn = true;
        if (text != null && !"".equals(text)) {
            tv_neg.setText(text);
        }
        tv_neg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    // 设置布局
    private void setLayout() {
        // This method only makes views visible and never hides them, so a view not switched on
        // keeps the visibility set in the layout.
        if (!showTitle && !showMsg) {
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }
        // When no button was configured, both buttons get plain dismiss handlers, but only the
        // positive one is made visible.
        if (!showPosBtn && !showNegBtn) {
            tv_pos.setVisibility(View.VISIBLE);
            tv_pos.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_neg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (showPosBtn && showNegBtn) {
            tv_pos.setVisibility(View.VISIBLE);
            tv_neg.setVisibility(View.VISIBLE);
        }
        if (showPosBtn && !showNegBtn) {
            tv_pos.setVisibility(View.VISIBLE);
        }
        if (!showPosBtn && showNegBtn) {
            tv_neg.setVisibility(View.VISIBLE);
        }
    }
        // 隐藏取消按钮
    public void setCancleInVisilble(){
        tv_neg.setVisibility(View.GONE);
    }

    public void show() {
        // setLayout must run before dialog.show() so visibility is settled when the window first
        // draws.
        setLayout();
        dialog.show();
    }

    public void cancle() {
        // Goes through the Dialog's cancel path, not a plain dismiss, so any cancel listener on
        // the dialog runs.
        dialog.cancel();
    }
}
