package com.torsaza.framework.os.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shelf's own settings (prefs file "MyReaderPreference"): welfare popup marks and times.
 */
public class MyReaderPreference {

    private final SharedPreferences sp;

    public MyReaderPreference(Context context) {
        sp = context.getSharedPreferences("MyReaderPreference", Context.MODE_PRIVATE);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public String readString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void write(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void write(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
