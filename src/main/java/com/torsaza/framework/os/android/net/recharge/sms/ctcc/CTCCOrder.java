package com.torsaza.framework.os.android.net.recharge.sms.ctcc;

import org.json.JSONObject;

/**
 * 电信短信订单（submittradectcc 的原始回复）：code "0" 为成功，发往的号码与短信内容，内部订单号。
 */
public class CTCCOrder {

    public String code;
    public String msg;
    public String sender_number;
    public String message_content;
    public String kingreadTid;

    /** 解析失败时为 null。 */
    public static CTCCOrder formJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            CTCCOrder order = new CTCCOrder();
            order.code = json.optString("code", null);
            order.msg = json.optString("msg", null);
            order.sender_number = json.optString("sender_number", null);
            order.message_content = json.optString("message_content", null);
            order.kingreadTid = json.optString("kingreadTid", null);
            return order;
        } catch (Exception e) {
            return null;
        }
    }
}
