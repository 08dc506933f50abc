package com.torsaza.framework.os.android.net.recharge.sms;

import java.io.Serializable;

/**
 * 一笔短信充值订单：内部订单号、渠道、计费代码与名称、发往的号码与短信内容、用户、渠道订单号与服务标记。
 */
public class SMSFormat implements Serializable {

    private static final long serialVersionUID = 1L;

    public String kingOrderId;
    public int channelId;
    public String feeCode;
    public String feeName;
    public String codeName;
    public String toPhone;
    public String toMsg;
    public String user_id;
    public String payId;
    public String pcsid;
}
