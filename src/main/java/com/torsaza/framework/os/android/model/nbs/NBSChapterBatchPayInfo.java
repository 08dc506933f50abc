package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONObject;

// 章节（批量）购买前的计价回复：状态 st、所需书币、余额。
public class NBSChapterBatchPayInfo {

    public String status;
    public int price;
    public int cashBalance;
    public int couponBalance;

    public static NBSChapterBatchPayInfo fromJSON(JSONObject json) {
        NBSChapterBatchPayInfo info = new NBSChapterBatchPayInfo();
        info.status = json.optString("st", null);
        info.price = json.optInt("amt");
        info.cashBalance = json.optInt("ramt");
        info.couponBalance = json.optInt("rpot");
        return info;
    }
}
