package com.torsaza.framework.os.android.share;

/**
 * 一键分享的结果：完成、取消、出错（要提示的文字）、超时。
 */
public interface OneShareCallBack {
    void onComplete();

    void onCancel();

    void onError(String toast);

    void onTimeOut();
}
