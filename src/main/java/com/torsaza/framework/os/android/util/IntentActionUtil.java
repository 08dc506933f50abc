package com.torsaza.framework.os.android.util;

import android.content.Intent;
import android.provider.Settings;

/**
 * Intents for system screens.
 */
public class IntentActionUtil {
    /** The system's network settings screen. */
    public static Intent getNetSetting() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    }
}
