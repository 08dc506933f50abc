package com.torsaza.framework.os.android.ui.activity;

import android.os.Bundle;

import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;

/**
 * Web search for downloading a whole book: shows the page of extra IP_WAP_URL; the book searched
 * for is handed over with setBookInfo.
 */
public class SearchWapActivity extends BaseActivity {

    private static NBSBookInfo bookInfo;

    private String url;

    public static void setBookInfo(NBSBookInfo info) {
        bookInfo = info;
    }

    public static NBSBookInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    protected void parseInputParam(Bundle args) {
        super.parseInputParam(args);
        if (args != null) {
            url = args.getString("IP_WAP_URL");
        }
    }

    @Override
    protected void initContentView(Bundle args) {
        super.initContentView(args);
        if (bookInfo != null) {
            setTitle(bookInfo.name);
        }
        WapView wap = new WapView(this);
        setContentView(wap);
        if (url != null) {
            wap.openWAP(url, null, null);
        }
    }
}
