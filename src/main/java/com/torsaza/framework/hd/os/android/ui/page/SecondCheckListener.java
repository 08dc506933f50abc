package com.torsaza.framework.hd.os.android.ui.page;

import android.view.View;

/**
 * Second check box of SearchBookPage ("open the store only"): checked, the store opens without the
 * text; the first box is then cleared.
 */
class SecondCheckListener implements View.OnClickListener {
    private final SearchBookPage page;

    SecondCheckListener(SearchBookPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.needEncode = !page.secondCheckBox.isChecked();
        page.firstCheckBox.setChecked(page.needEncode);
    }
}
