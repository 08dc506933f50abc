package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.View;

/**
 * Clear button of SearchBar: empties the search field.
 */
class ClearClickListener implements View.OnClickListener {
    private final SearchBar bar;

    ClearClickListener(SearchBar bar) {
        this.bar = bar;
    }

    @Override
    public void onClick(View v) {
        bar.searchEdit.setText("");
    }
}
