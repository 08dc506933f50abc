package com.torsaza.framework.hd.os.android.util;

import android.content.Intent;
import android.provider.Settings;

/**
 * Intents for system screens.
 */
public class IntentUtil {

    /** The system WiFi settings screen. */
    public static Intent wifiSettingsIntent() {
        return new Intent(Settings.ACTION_WIFI_SETTINGS);
    }
}
