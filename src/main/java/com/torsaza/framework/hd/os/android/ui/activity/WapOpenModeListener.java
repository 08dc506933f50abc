package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;
import android.webkit.WebView;

import com.torsaza.framework.os.android.ui.uicontrols.WapView;

/**
 * DirectPayActivity's WapView callback (open mode 2): links go to the url handlers; a loaded page is shown
 * and the loading dialog closed.
 */
class WapOpenModeListener implements WapView.UrlLoadingCallback {
    private final DirectPayActivity activity;

    WapOpenModeListener(DirectPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {
        activity.dispatchUrl(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.wapView.setVisibility(View.VISIBLE);
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
