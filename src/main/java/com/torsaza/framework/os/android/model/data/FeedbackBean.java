package com.torsaza.framework.os.android.model.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 用户意见反馈与回复（getusersuggest 的回复）：内容、回复、时间。
public class FeedbackBean {

    public String suggest;
    public String reply;
    public String time;

    public static List<FeedbackBean> fromJson(JSONArray array) {
        List<FeedbackBean> list = new ArrayList<FeedbackBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            FeedbackBean bean = new FeedbackBean();
            bean.suggest = obj.optString("usgt", null);
            bean.reply = obj.optString("rpl", null);
            bean.time = obj.optString("dtm", null);
            list.add(bean);
        }
        return list;
    }
}
