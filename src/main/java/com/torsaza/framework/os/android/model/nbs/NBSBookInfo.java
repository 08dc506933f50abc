package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONArray;
import org.json.JSONObject;

// 书城里的一本书：书名、作者、类别、封面、简介、章节数、完结标志(es)、版权状态(cprs)。
public class NBSBookInfo {

    public String id;
    public String name;
    public String author;
    public String bookType;
    public int wordCount;
    public String desc;
    public String lastVolumeName;
    public int downloadType;
    public String coverUrl;
    public String briefUrl;
    public int volumeCount;
    public String es;
    public int cprs;

    public NBSBookInfo() {
    }

    public NBSBookInfo(String name, String author, String bookType, int wordCount, String desc, String lastVolumeName,
                       int downloadType, String coverUrl, String briefUrl) {
        this.name = name;
        this.author = author;
        this.bookType = bookType;
        this.wordCount = wordCount;
        this.desc = desc;
        this.lastVolumeName = lastVolumeName;
        this.downloadType = downloadType;
        this.coverUrl = coverUrl;
        this.briefUrl = briefUrl;
    }

    // 书详情（getbookdetail）回复的第一项
    public static NBSBookInfo fromJSON(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        JSONObject json = array.optJSONObject(0);
        if (json == null || !json.has("bid")) {
            return null;
        }
        NBSBookInfo info = new NBSBookInfo(json.optString("bn"), json.optString("au"), json.optString("bt"),
                json.optInt("ws"), json.optString("dsc", null), json.optString("lvn", null),
                json.optInt("isc", 0) == 1 ? 1 : 0, json.optString("fm"), json.optString("bdu"));
        info.id = json.optString("bid");
        info.volumeCount = json.optInt("vct");
        info.es = json.optString("es", null);
        info.cprs = json.optInt("cprs");
        return info;
    }
}
