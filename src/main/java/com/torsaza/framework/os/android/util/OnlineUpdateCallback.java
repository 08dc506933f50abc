package com.torsaza.framework.os.android.util;

import com.torsaza.framework.os.android.ui.activity.OnlineUpdateVersionInfo;

/**
 * The screen that shows an update check: told while the check runs and when the new version is known.
 */
public interface OnlineUpdateCallback {
    void waiting();

    void updateView(OnlineUpdateVersionInfo versionInfo);
}
