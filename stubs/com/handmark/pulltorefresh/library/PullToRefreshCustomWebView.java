package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.CustomWebView;

// Stand-in for the PullToRefresh view around the app's CustomWebView (used by the hd WapView):
// a PullToRefreshBase whose refreshable view is a CustomWebView made with the container's XML attributes.
public class PullToRefreshCustomWebView extends PullToRefreshBase<CustomWebView> {

    public PullToRefreshCustomWebView(Context context) {
        super(context);
    }

    public PullToRefreshCustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CustomWebView createRefreshableView(Context context, AttributeSet attrs) {
        CustomWebView webView = new CustomWebView(context, attrs);
        webView.setId(NO_ID);
        return webView;
    }
}
