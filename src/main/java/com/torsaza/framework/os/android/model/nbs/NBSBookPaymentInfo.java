package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONObject;

// 收费章节的支付信息（downloadbookcdn 的回复）：所属书与章、价格、余额、状态、信息。
public class NBSBookPaymentInfo {

    public NBSBookInfo book;
    public NBSBookVolume volume;
    public int price;
    public int balance;
    public String status;
    public String message;

    public static NBSBookPaymentInfo fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        NBSBookPaymentInfo info = new NBSBookPaymentInfo();
        info.price = json.optInt("amt");
        info.balance = json.optInt("ramt");
        info.status = json.optString("st", null);
        info.message = json.optString("ms", null);
        return info;
    }
}
