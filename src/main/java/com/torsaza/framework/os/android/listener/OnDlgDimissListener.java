package com.torsaza.framework.os.android.listener;

/**
 * 购买对话框关闭时的回调；isCanceledOnTouchOutside 为 true 表示用户取消（点外部或关闭）。
 */
public interface OnDlgDimissListener {
    void onDlgDismiss(boolean isCanceledOnTouchOutside);
}
