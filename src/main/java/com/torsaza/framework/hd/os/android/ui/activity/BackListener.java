package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.view.View;

/**
 * Back button of a page shown full screen (SearchActivity's search page): closes the screen.
 */
class BackListener implements View.OnClickListener {
    private final Activity activity;

    BackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
