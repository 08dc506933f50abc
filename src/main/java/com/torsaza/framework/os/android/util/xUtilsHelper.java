package com.torsaza.framework.os.android.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads through xUtils.
 */
public class xUtilsHelper {
    /** Downloads url into savePath (name is the caller's label of the file). */
    public static void download(String url, String name, String savePath, RequestCallBack<File> callBack) {
        new HttpUtils().download(url, savePath, false, callBack);
    }
}
