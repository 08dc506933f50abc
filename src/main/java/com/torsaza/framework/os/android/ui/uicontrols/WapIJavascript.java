package com.torsaza.framework.os.android.ui.uicontrols;

/**
 * The object WapView gives pages as "onet": network type and the store's title height.
 */
public interface WapIJavascript {
    String getNet();

    void SetBookStoreTitleHight(int hight);
}
