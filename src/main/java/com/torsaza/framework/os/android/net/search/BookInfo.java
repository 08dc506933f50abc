package com.torsaza.framework.os.android.net.search;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索到的书（下载任务的 tag）：封面地址。toJSON/fromJSON 供 StorageService 把下载任务存库（cls_name 为 "BookInfo"）。
 */
public class BookInfo {
    public String cover;

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("cls_name", "BookInfo");
            json.put("cover", cover);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public static BookInfo fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        BookInfo info = new BookInfo();
        info.cover = json.optString("cover", null);
        return info;
    }
}
