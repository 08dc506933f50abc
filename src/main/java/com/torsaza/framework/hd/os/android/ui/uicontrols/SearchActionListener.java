package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key (search/enter) in SearchBar's field performs the search.
 */
class SearchActionListener implements TextView.OnEditorActionListener {
    private final SearchBar bar;

    SearchActionListener(SearchBar bar) {
        this.bar = bar;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
            return true;
        bar.performSearch();
        return true;
    }
}
