package com.torsaza.framework.os.android.model;

import org.json.JSONObject;

/**
 * 章节阅读密钥（downloadcachekey 的回复）：vok 密钥（刚购买时带 "money" 前缀）、ivippay 精品付费、
 * ifl 限时免费标志与 ifld 免费截止日期。
 */
public class KeyInfo {

    private String vok;
    private int ivippay;
    private int ifl;
    private String ifld;

    public KeyInfo() {
    }

    public KeyInfo(String vok) {
        this.vok = vok;
    }

    public static KeyInfo fromJSON(JSONObject json) {
        KeyInfo info = new KeyInfo();
        info.vok = json.optString("vok", null);
        info.ivippay = json.optInt("ivippay");
        info.ifl = json.optInt("ifl");
        info.ifld = json.optString("ifld", null);
        return info;
    }

    public String getVok() {
        return vok;
    }

    public int getIvippay() {
        return ivippay;
    }

    public int getIfl() {
        return ifl;
    }

    public String getIfld() {
        return ifld;
    }
}
