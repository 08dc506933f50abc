package com.torsaza.framework.os.android.model.nbs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// 充值渠道配置列表（getpayconfig 的回复，每项为原样的 JSON 对象）。
public class NBSPaymentConfigSet extends ArrayList<JSONObject> {

    public static NBSPaymentConfigSet fromJSON(JSONArray array) {
        NBSPaymentConfigSet set = new NBSPaymentConfigSet();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    set.add(obj);
                }
            }
        }
        return set;
    }
}
