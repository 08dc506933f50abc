package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.net.util.WapListener;

/**
 * DirectPayActivity's answers to the bridge: reload, close, and the page callbacks (CloseBind, Direct,
 * dialogs, VipInfo) run as scripts in the page.
 */
class WapEventListener implements WapListener {
    private final DirectPayActivity activity;

    WapEventListener(DirectPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refreshWap() {
        activity.wapView.getWebView().reload();
    }

    @Override
    public void closeWap() {
        activity.finish();
    }

    @Override
    public void closeBind(int bindCode) {
        activity.wapView.getWebView().loadUrl("javascript:CloseBind(" + bindCode + ")");
    }

    @Override
    public void wapInput(String url) {
        activity.wapView.getWebView().loadUrl("javascript:Direct(" + url + ")");
    }

    @Override
    public void onDlg(String dlgName, int code) {
        activity.wapView.getWebView().loadUrl("javascript:" + dlgName + "(" + code + ")");
    }

    @Override
    public void setVip(boolean isVip) {
        activity.wapView.getWebView().loadUrl("javascript:VipInfo(" + (isVip ? 1 : 0) + ")");
    }
}
