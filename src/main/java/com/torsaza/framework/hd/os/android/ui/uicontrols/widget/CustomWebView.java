/*
 * WebView that reports scroll changes to a WebScrollListener and limits its JavaScript bridges to
 * pages on the book store's host. Every addJavascriptInterface call is remembered in bridges.
 * Before loadUrl, goBack or goForward reaches the base view, the target URL's host is compared
 * with the book store URL's host, and all remembered bridges are added or removed to match. The
 * class also flags back navigation and switches between a default colour and a resource
 * background.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;

import java.util.HashMap;
import java.util.Map;

public class CustomWebView extends WebView {

	private WebScrollListener scrollListener;

	//////////////////////////
	// constructors
	//////////////////////////
	public CustomWebView(Context context) {
		super(context);
		this.init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	//////////////////////////
	// private method
	//////////////////////////
	private void init() {
	}

	//////////////////////////
	// public method
	//////////////////////////
	public void setDefaultBackground() {
		this.setBackgroundColor(this.getResources().getColor(R.color.baseColor));
	}

	public void applyBackgroundResource(int resId) {
		this.setBackgroundColor(0);
		this.setBackgroundResource(resId);
	}

	//////////////////////////
	// override method
	//////////////////////////
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.scrollListener != null) {
			this.scrollListener.onWebScroll(l, t, oldl, oldt);
		}
	}

	//////////////////////////
	// public method
	//////////////////////////

	public void setOnWebScrollListener(WebScrollListener listener) {
		this.scrollListener = listener;
	}

	// Set while the page is going back in history (phone WapView restores the scroll position then).
	private boolean isGoBack = false;

	public boolean getIsGoBack() {
		return isGoBack;
	}

	public void setIsGoBack(boolean goBack) {
		isGoBack = goBack;
	}

	@Override
	public void goBack() {
		// isGoBack stays true until setIsGoBack clears it; goForward does not touch it.
		isGoBack = true;
		exposeBridgesAt(-1);
		super.goBack();
	}

	@Override
	public void goForward() {
		exposeBridgesAt(1);
		super.goForward();
	}

	// The bridges given to the pages: only the book server's own pages get them.
	private final Map<String, Object> bridges = new HashMap<String, Object>();
	/**
	 * Starts true, so bridges added before the first navigation are exposed at once.
	 */
	private boolean ownPage = true;

	@Override
	public void addJavascriptInterface(Object object, String name) {
		bridges.put(name, object);
		// For a foreign page the bridge is only recorded, and it is exposed later when an own page
		// is loaded.
		if (ownPage) {
			super.addJavascriptInterface(object, name);
		}
	}

	@Override
	public void loadUrl(String url) {
		// javascript: URLs run in the current page, so they leave the bridge state alone.
		if (url != null && !url.startsWith("javascript:")) {
			exposeBridges(url);
		}
		super.loadUrl(url);
	}

	private void exposeBridgesAt(int step) {
		WebBackForwardList list = copyBackForwardList();
		// The target entry is the current index plus step (-1 back, +1 forward); an index out of
		// range leaves the bridges unchanged.
		int index = list.getCurrentIndex() + step;
		if (index >= 0 && index < list.getSize()) {
			exposeBridges(list.getItemAtIndex(index).getUrl());
		}
	}

	private void exposeBridges(String url) {
		String host = Uri.parse(url).getHost();
		// The host match ignores case. URLs with no host, such as data: or about:blank, count as
		// foreign.
		ownPage = host != null && host.equalsIgnoreCase(Uri.parse(NBSConstant.URL_BOOK_STORE).getHost());
		for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
			if (ownPage) {
				super.addJavascriptInterface(bridge.getValue(), bridge.getKey());
			} else {
				removeJavascriptInterface(bridge.getKey());
			}
		}
	}

	// After a page has loaded: back to the default background colour.
	public void restoreBackground() {
		setDefaultBackground();
	}

}
