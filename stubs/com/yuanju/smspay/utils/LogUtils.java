package com.yuanju.smspay.utils;

import android.util.Log;

// Stand-in for the yuanju SMS-pay SDK's LogUtils: info logging to the Android log.
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
