package com.torsaza.framework.hd.os.android.ui.page;

import android.view.View;

/**
 * First check box of SearchBookPage ("search the store"): checked, the text goes to the store's
 * search page; the second box is then cleared.
 */
class FirstCheckListener implements View.OnClickListener {
    private final SearchBookPage page;

    FirstCheckListener(SearchBookPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.needEncode = page.firstCheckBox.isChecked();
        page.secondCheckBox.setChecked(!page.needEncode);
    }
}
