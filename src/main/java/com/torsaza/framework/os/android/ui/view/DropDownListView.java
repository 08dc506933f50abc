package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 目录页的范围选择按钮：显示当前范围（如 "1~200"），点按弹出范围列表，选中一项后通知监听者（项序号）。
 */
public class DropDownListView extends TextView implements View.OnClickListener {

    public interface OnSelectListener {
        void onChapterSelect(int index);
    }

    private OnSelectListener selectListener;
    private ArrayList<String> items = new ArrayList<String>();
    private int current = -1;

    public DropDownListView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /**
     * items: 可选的范围；curValue: 按钮上显示的文字；cur: 当前选中项（-1 为无）。
     */
    public void setItemsData(ArrayList<String> items, String curValue, int cur, boolean isMoveFirst) {
        this.items = items == null ? new ArrayList<String>() : items;
        this.current = cur;
        setText(curValue == null || curValue.length() == 0 ? "▼" : curValue + " ▼");
    }

    @Override
    public void onClick(View v) {
        if (items.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items.toArray(new String[items.size()]), current,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                current = which;
                                if (selectListener != null) {
                                    selectListener.onChapterSelect(which);
                                }
                            }
                        })
                .show();
    }
}
