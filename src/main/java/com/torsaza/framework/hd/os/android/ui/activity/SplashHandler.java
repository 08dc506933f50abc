package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the splash screen (runs its delayed tasks).
 */
public class SplashHandler extends Handler {
    final Splash2Activity activity;

    public SplashHandler(Splash2Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }
}
