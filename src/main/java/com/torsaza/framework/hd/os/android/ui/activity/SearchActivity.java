/*
 * Shows a SearchBookPage full screen with the base title bar hidden, and logs a
 * "local_bkshelf_search" event each time the views are built. The page is created once and reused
 * if initViews runs again, and BackListener receives its back action.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.net.util.EventLogger;
import com.torsaza.framework.hd.os.android.ui.page.SearchBookPage;

public class SearchActivity
    extends BaseActivity {
    
    private SearchBookPage searchPage;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ViewGroup.LayoutParams layoutPrams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        // Reusing an existing page keeps its state across repeated view setup.
        if (searchPage == null) {
            searchPage = new SearchBookPage(this);
        }
        searchPage.setOnBackListener(new BackListener(this));
        setContentView(searchPage, layoutPrams);
        findViewById(R.id.titlebar).setVisibility(View.GONE);
        
        EventLogger.logEvent(this, "local_bkshelf_search");
    }
}
