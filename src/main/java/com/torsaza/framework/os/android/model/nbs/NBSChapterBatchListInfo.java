package com.torsaza.framework.os.android.model.nbs;

import com.torsaza.framework.model.file.format.online.OnlineResourceItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 批量下载（downloadbatchcachekey）的回复：确认购买后为所购章节列表，每项为章节 id(vid)、序号(oid，1 起)、
// 名称(vn)、阅读密钥(vok)；会员下载时为一项（vid 与下载地址 url），带计价信息（同 NBSChapterBatchPayInfo）。
public class NBSChapterBatchListInfo extends NBSChapterBatchPayInfo {

    public String volumeId;
    public String url;
    public List<OnlineResourceItem> items;

    public static NBSChapterBatchListInfo formJson(JSONObject json) {
        NBSChapterBatchListInfo info = new NBSChapterBatchListInfo();
        info.volumeId = json.optString("vid", null);
        info.url = json.optString("url", null);
        info.freeflag = json.optInt("freeflag");
        info.freedate = json.optString("freedate", null);
        info.iamtpay = json.optInt("iamtpay");
        info.ivippay = json.optInt("ivippay");
        info.isVip = json.optInt("isvip") == 1;
        return info;
    }

    // 所购章节：OnlineResourceItem（id、序号从 0 起、名称、密钥）
    public static ArrayList<OnlineResourceItem> parseJson(JSONArray array) {
        ArrayList<OnlineResourceItem> list = new ArrayList<OnlineResourceItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                OnlineResourceItem item = new OnlineResourceItem(obj.optString("vid", null), obj.optInt("oid") - 1,
                        obj.optInt("isc") + 1, obj.optString("vn", null));
                item.setKey(obj.optString("vok", null));
                list.add(item);
            }
        }
        return list;
    }
}
