package com.torsaza.framework.hd.os.android.net.recharge;

import com.torsaza.framework.os.android.net.recharge.PayInfo;

/**
 * 一笔充值订单：标题、渠道、书币数、支付用户号、银行卡包月续费的配置，短信渠道的短信内容与号码。
 */
public class RechargeOrder {
    public boolean needNotify;
    public String subject;
    public int payType;
    public String payTypeName;
    public int amount;
    public String userToken;
    public String productCode;
    public String subscribeCode;
    public int period;
    public String periodUnit;
    public int renewMode;
    public String smsContent;
    public String smsNumber;

    public static String encodeUserId(String userId) {
        return PayInfo.getUserId(userId);
    }
}
