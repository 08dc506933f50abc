package com.torsaza.framework.os.android.model.data;

import com.torsaza.framework.os.android.model.domain.SendSMS;

// 保存最近一次短信充值下单回复，供发短信的页面读取。
public class SendSMSData {

    private static SendSMS sendSms;

    public static void setSendSms(SendSMS sms) {
        sendSms = sms;
    }
}
