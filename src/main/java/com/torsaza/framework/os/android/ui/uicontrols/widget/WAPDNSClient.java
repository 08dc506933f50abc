package com.torsaza.framework.os.android.ui.uicontrols.widget;

import android.webkit.WebViewClient;

/**
 * Base WebViewClient of WapView's page client; the requests go through the system resolver.
 */
public class WAPDNSClient extends WebViewClient {
}
