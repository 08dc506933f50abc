package com.torsaza.framework.os.android.net.util;

import com.google.gson.Gson;

/**
 * 第三方阅读数据的 JSON 解析（Gson）。
 */
public class ThridPartyHelper {
    /** 把 json 解析成 cls 的对象，失败时返回 null */
    public static Object parseDatas(String json, Class<?> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
