package com.torsaza.framework.hd.os.android.net.recharge.sms;

import org.json.JSONObject;

/**
 * 短信支付订单（submittrade1 的回复）：订单号（逗号分隔）、时间戳、服务地址、回调地址、渠道、附加信息、签名，
 * 类型 1 发短信支付 / 2 短信验证码支付，短信内容（'$' 分隔）、发往号码，确认短信的号码与关键字。
 */
class PayOrder {
    String tradeId;
    String timestamp;
    String serverUrl;
    String callbackUrl;
    String channelId;
    String extra;
    String sign;
    int orderType;
    String smsContents;
    String smsNumber;
    String smsAddress;
    String smsKeyword;

    static PayOrder fromJSON(JSONObject json) {
        PayOrder order = new PayOrder();
        order.tradeId = json.optString("tradeId", null);
        order.timestamp = json.optString("timestamp", null);
        order.serverUrl = json.optString("serverUrl", null);
        order.callbackUrl = json.optString("callbackUrl", null);
        order.channelId = json.optString("channelId", null);
        order.extra = json.optString("extra", null);
        order.sign = json.optString("sign", null);
        order.orderType = json.optInt("orderType", 0);
        order.smsContents = json.optString("smsContents", null);
        order.smsNumber = json.optString("smsNumber", null);
        order.smsAddress = json.optString("smsAddress", null);
        order.smsKeyword = json.optString("smsKeyword", null);
        return order;
    }
}
