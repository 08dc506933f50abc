package com.torsaza.framework.hd.os.android.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A skin for the screens of BaseActivity (ApplicationInfo.skinManager; none is set, so screens keep
 * their own look).
 */
public interface SkinManager {
    boolean isDisabled();

    View createSkinnedView(Activity activity, ViewGroup root);

    boolean dismissPopup();
}
