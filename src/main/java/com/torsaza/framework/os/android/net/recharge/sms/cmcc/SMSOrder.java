package com.torsaza.framework.os.android.net.recharge.sms.cmcc;

/**
 * 移动话费支付取短信验证码的结果：ResultCode "200" 成功，提交验证码的地址。
 */
public class SMSOrder {

    public String ResultCode;
    public String SubmitUrl;
}
