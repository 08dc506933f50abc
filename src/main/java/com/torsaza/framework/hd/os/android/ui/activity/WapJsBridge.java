package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.torsaza.framework.hd.os.android.net.util.JSCatch;

/**
 * DirectPayActivity's JS bridge "tkr": JSCatch, with the page's OpenUrl routed through the screen's WapView.
 */
class WapJsBridge extends JSCatch {
    private final DirectPayActivity activity;

    WapJsBridge(Context context, DirectPayActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    @JavascriptInterface
    public void OpenUrl(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.wapView.openUrl(url);
            }
        });
    }
}
