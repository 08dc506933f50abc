package com.torsaza.framework.os.android.model.domain;

// 短信充值下单的回复（Gson 读入）：st 状态与要发送的短信内容、号码。
public class SendSMS {

    public String st;
    public String sms;
    public String mob;
}
