package com.torsaza.framework.os.android.net.util;

/**
 * 书城网页的回调（网页宿主实现，ChargeCenter 调用）：刷新页面、关闭页面、解除绑定结果、
 * 输入金额、对话框结果、会员状态。
 */
public interface WapListener {
    void refreshWap();

    void closeWap();

    void closeBind(int code);

    void wapInput(String money);

    void onDlg(String name, int which);

    void setVip(boolean isVip);
}
