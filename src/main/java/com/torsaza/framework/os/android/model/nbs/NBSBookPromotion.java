package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONObject;

// 价格回复里用户可用的一项促销（如包月卡）：促销 id(pmid)、用户促销 id(upmid)、类型(pmt，"vip" 为会员卡)。
public class NBSBookPromotion {

    public int pmid;
    public int upmid;
    public String type;

    public static NBSBookPromotion fromJSON(JSONObject json) {
        NBSBookPromotion p = new NBSBookPromotion();
        p.pmid = json.optInt("pmid");
        p.upmid = json.optInt("upmid");
        p.type = json.optString("pmt", null);
        return p;
    }
}
