package com.torsaza.framework.os.android.listener;

/**
 * 通知界面刷新的回调（如云书架同步完成、设置已重置），参数为结果文字。
 */
public interface UIListener {
    void notifyUI(Object... data);
}
