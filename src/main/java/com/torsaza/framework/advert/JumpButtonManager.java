package com.torsaza.framework.advert;

import android.app.Activity;

import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;

/**
 * The advert "jump" button over the reader. Adverts are not served, so there is never a button
 * to show: preLoadData keeps the reader it was asked for and initJumpButton adds nothing.
 */
public class JumpButtonManager {
    private static final JumpButtonManager instance = new JumpButtonManager();

    private Activity activity;
    private AndroidKJFileViewFrame frame;

    public static JumpButtonManager getInstance() {
        return instance;
    }

    public void preLoadData(Activity activity, AndroidKJFileViewFrame frame) {
        this.activity = activity;
        this.frame = frame;
    }

    public void initJumpButton() {
    }
}
