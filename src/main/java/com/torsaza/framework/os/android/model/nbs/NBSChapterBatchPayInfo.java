package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 章节（批量）购买前的计价回复：状态 st、所需书币、余额；限时免费(freeflag/freedate)、赠币不可用(iamtpay)、
// 精品(ivippay)、会员(isvip)；计价方式 bt（"book" 整本价 bamt，否则按千字价 kcp 乘以从 soid 起各章字数 ws，
// 已购或免费章节字数记 0），会员折扣 vdis（百分比），可用促销 pms。
public class NBSChapterBatchPayInfo {

    public String status;
    public int price;
    public int cashBalance;
    public int couponBalance;
    public int freeflag;
    public String freedate;
    public int iamtpay;
    public int ivippay;
    public boolean isVip;
    public String bookType;
    public List<NBSBookPromotion> promotion;
    public int wholeBookPrice;
    public int kiloCharPrice;
    public int vipDiscount = 100;
    public int startOrder;
    public int[] words = new int[0];

    public static NBSChapterBatchPayInfo fromJSON(JSONObject json) {
        NBSChapterBatchPayInfo info = new NBSChapterBatchPayInfo();
        info.status = json.optString("st", null);
        info.price = json.optInt("amt");
        info.cashBalance = json.optInt("ramt");
        info.couponBalance = json.optInt("rpot");
        info.freeflag = json.optInt("freeflag");
        info.freedate = json.optString("freedate", null);
        info.iamtpay = json.optInt("iamtpay");
        info.ivippay = json.optInt("ivippay");
        info.isVip = json.optInt("isvip") == 1;
        info.bookType = json.optString("bt", null);
        info.wholeBookPrice = json.optInt("bamt");
        info.kiloCharPrice = json.optInt("kcp");
        info.vipDiscount = json.optInt("vdis", 100);
        info.startOrder = json.optInt("soid", 1) - 1;
        String ws = json.optString("ws", "");
        if (ws.length() > 0) {
            String[] parts = ws.split(",");
            info.words = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                info.words[i] = Integer.parseInt(parts[i].trim());
            }
        }
        JSONArray pms = json.optJSONArray("pms");
        if (pms != null) {
            info.promotion = new ArrayList<NBSBookPromotion>();
            for (int i = 0; i < pms.length(); i++) {
                JSONObject o = pms.optJSONObject(i);
                if (o != null) {
                    info.promotion.add(NBSBookPromotion.fromJSON(o));
                }
            }
        }
        return info;
    }

    // 用户持有的会员卡（类型 "vip" 的促销），没有时为 null
    public NBSBookPromotion getVipCard() {
        if (promotion != null) {
            for (NBSBookPromotion p : promotion) {
                if ("vip".equals(p.type)) {
                    return p;
                }
            }
        }
        return null;
    }

    // 整本价：[0] 章数, [1] 会员价, [2] 原价
    public int[] getWholeBookMoney(int downCount, int maxCount) {
        int[] money = new int[5];
        money[0] = maxCount;
        money[2] = wholeBookPrice;
        money[1] = wholeBookPrice * vipDiscount / 100;
        return money;
    }

    public int[] getEpubWholeBookMoney() {
        return getWholeBookMoney(1, 1);
    }

    // 按千字计价：从序号 oid（0 起）开始的 count 章，[0] 章数, [1] 会员价, [2] 原价
    public void getKilocharMoney(int oid, int count, int[] money) {
        int sum = 0;
        int from = oid - startOrder;
        for (int i = from; i < from + count && i < words.length; i++) {
            if (i >= 0) {
                sum += (words[i] * kiloCharPrice + 999) / 1000;
            }
        }
        money[0] = count;
        money[2] = sum;
        money[1] = sum * vipDiscount / 100;
    }
}
