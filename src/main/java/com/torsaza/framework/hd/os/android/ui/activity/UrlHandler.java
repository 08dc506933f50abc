package com.torsaza.framework.hd.os.android.ui.activity;

import android.webkit.WebView;

/**
 * One entry of DirectPayActivity's url handlers: does it take this (lower-case) url, and what it does then.
 */
interface UrlHandler {
    boolean matches(String url);

    void handle(WebView view);
}
