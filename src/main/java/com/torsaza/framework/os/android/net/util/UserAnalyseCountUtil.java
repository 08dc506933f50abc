package com.torsaza.framework.os.android.net.util;

import android.content.Context;
import android.util.Log;

/**
 * Click counts of the user-behaviour analysis (the analysis service is not rebuilt): each click is
 * only logged.
 */
public class UserAnalyseCountUtil {
    private static final String TAG = "UserAnalyseCount";

    public static void onClickCount(Context context, String tag) {
        Log.i(TAG, tag);
    }
}
