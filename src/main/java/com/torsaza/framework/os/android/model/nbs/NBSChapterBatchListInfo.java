package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 批量下载得到的章节密钥列表（downloadbatchcachekey 的回复）：每项为章节 id 与其下载地址。
public class NBSChapterBatchListInfo {

    public String volumeId;
    public String url;
    public List<NBSChapterBatchListInfo> items;

    public static NBSChapterBatchListInfo formJson(JSONObject json) {
        NBSChapterBatchListInfo info = new NBSChapterBatchListInfo();
        info.volumeId = json.optString("vid", null);
        info.url = json.optString("url", null);
        return info;
    }

    public static NBSChapterBatchListInfo parseJson(JSONArray array) {
        NBSChapterBatchListInfo list = new NBSChapterBatchListInfo();
        list.items = new ArrayList<NBSChapterBatchListInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.items.add(formJson(obj));
            }
        }
        return list;
    }
}
