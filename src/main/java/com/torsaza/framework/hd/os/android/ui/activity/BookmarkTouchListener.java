package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

import com.torsaza.framework.hd.R;

/**
 * Clicks in the header of a BaseActivity: the title goes back, the "more" button opens the menu of
 * the action bar.
 */
public class BookmarkTouchListener implements View.OnClickListener {
    private final BaseActivity activity;

    public BookmarkTouchListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_images) {
            activity.refreshActionBarImage();
        } else {
            activity.handleBack();
        }
    }
}
