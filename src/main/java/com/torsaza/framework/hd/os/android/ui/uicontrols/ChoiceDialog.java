package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Single-choice dialog: a title and a list of items with the current one checked.
 */
public class ChoiceDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog shown;

    public ChoiceDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(items, checkedItem, listener);
    }

    // 单选列表，返回自身以便链式调用（目录界面的章节范围选择）
    public ChoiceDialog setChoices(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        setItems(items, checkedItem, listener);
        return this;
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setTitle(int titleId) {
        builder.setTitle(titleId);
    }

    public void setItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
    }

    public void setChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
    }

    public void setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        builder.setSingleChoiceItems(itemsId, checkedItem, listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setCustomView(android.view.View view) {
        builder.setView(view);
    }

    /** The dialog is built by show(); kept for callers that build first. */
    public void build() {
    }

    public AlertDialog create() {
        return builder.create();
    }

    public void show() {
        shown = builder.show();
    }

    // 关闭 show() 打开的对话框（自定义视图里的按钮用）
    public void dismiss() {
        if (shown != null) {
            shown.dismiss();
        }
    }
}
