package com.iflytek.cloud.util;

import android.content.Context;

// Stand-in for the iFlytek MSC SDK's ResourceUtil: names a local voice resource for the "tts_res_path"
// parameter. Only file-system paths are used; the name is the path itself.
public class ResourceUtil {

    public enum RESOURCE_TYPE {
        path
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return path;
    }
}
