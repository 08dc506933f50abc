package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONException;
import org.json.JSONObject;

// 书的一章（卷）：id、名称、格式、字数、大小、是否收费、序号；toJSON/fromJSON 供下载任务存库（cls_name 标明类名）。
public class NBSBookVolume {

    public String id;
    public String name;
    public String extName;
    public int word;
    public int size;
    public int downloadType;
    public int index;
    public int purchaseType;
    public String bookVolumeType;
    public int iscp;
    public NBSBookInfo owner;
    // 第三方书（沃阅读）：书索引、章/卷索引串、章序号；和阅读：书 id
    public String cntindex;
    public String chapterallindex;
    public String volumeallindex;
    public int chapterseno;
    public String bid;

    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("cls_name", "NBSBookVolume");
            json.put("id", id);
            json.put("name", name);
            json.put("extName", extName);
            json.put("word", word);
            json.put("size", size);
            json.put("downloadType", downloadType);
            json.put("index", index);
            json.put("purchaseType", purchaseType);
            json.put("bookVolumeType", bookVolumeType);
            json.put("iscp", iscp);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public static NBSBookVolume fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        NBSBookVolume vol = new NBSBookVolume();
        vol.id = json.optString("id", null);
        vol.name = json.optString("name", null);
        vol.extName = json.optString("extName", null);
        vol.word = json.optInt("word");
        vol.size = json.optInt("size");
        vol.downloadType = json.optInt("downloadType");
        vol.index = json.optInt("index");
        vol.purchaseType = json.optInt("purchaseType");
        vol.bookVolumeType = json.optString("bookVolumeType", null);
        vol.iscp = json.optInt("iscp");
        return vol;
    }
}
