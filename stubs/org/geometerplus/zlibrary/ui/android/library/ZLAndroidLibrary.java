package org.geometerplus.zlibrary.ui.android.library;

import android.app.Activity;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

/**
 * Stand-in for FBReaderJ's ZLAndroidLibrary: the reader's device options (battery level below
 * which the screen may turn off).
 */
public class ZLAndroidLibrary {
    private static ZLAndroidLibrary ourInstance;

    public final ZLIntegerRangeOption BatteryLevelToTurnScreenOffOption = new ZLIntegerRangeOption(0, 100, 50);
    private final Activity activity;

    public ZLAndroidLibrary(Activity activity) {
        this.activity = activity;
        ourInstance = this;
    }

    public static ZLAndroidLibrary Instance() {
        return ourInstance;
    }

    public Activity getActivity() {
        return activity;
    }
}
