package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * "Picture" button of AdjustBkgPage: picks an image; the reader sets it as the background on
 * request 112.
 */
class BackgroundClickListener implements View.OnClickListener {
    private final AdjustBkgPage page;

    BackgroundClickListener(AdjustBkgPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) page.getContext()).startActivityForResult(intent, 112);
    }
}
