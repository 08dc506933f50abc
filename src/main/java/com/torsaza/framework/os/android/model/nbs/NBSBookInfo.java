package com.torsaza.framework.os.android.model.nbs;

import android.content.Context;

import com.torsaza.framework.model.viewer.BookNetMark;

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
    // 书城阅读/收藏传来的其余信息（ChargeCenter.parseBookInfo 填写）
    public NBSBookVolumeSet vols;
    public String cv;
    public String coid;
    public String rwy;
    public boolean supportEntireDownload;
    public String wrvd;
    public String itemTimestamp;
    public String UnitAmountType;
    public String woid;
    public String heid;
    public String cheid;
    public String cwoid;
    public String cwochid;
    public boolean hasCorrecVolumName;
    public boolean fromCollectBook;
    public boolean isInBookShelf;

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

    // 云书架还没有这本书时，按书的信息建一条书架记录（书 id、名、封面、章节数、首章等；分组名可为 null）
    public BookNetMark createBookMarkFromBookInfo(Context ctx, NBSBookInfo info, String user, String groupName) {
        BookNetMark mark = new BookNetMark();
        mark.book_identity = Long.parseLong(info.id);
        mark.book_name = info.name;
        mark.front_image_url = info.coverUrl;
        mark.cprs = info.cprs;
        mark.es = info.es;
        mark.wrvd = info.wrvd;
        mark.woid = info.woid;
        mark.heid = info.heid;
        mark.cheid = info.cheid;
        mark.cwoid = info.cwoid;
        mark.cwochid = info.cwochid;
        mark.uat = info.UnitAmountType;
        mark.vct = Integer.toString(info.volumeCount);
        mark.volume_update_time = info.itemTimestamp;
        if (info.vols != null && info.vols.size() > 0) {
            mark.vid = info.vols.get(0).id;
            mark.vn = info.vols.get(0).name;
            mark.oid = Integer.toString(info.vols.get(0).index + 1);
        }
        mark.group_name = groupName;
        mark.Url.netBookId = mark.book_identity;
        return mark;
    }
}
