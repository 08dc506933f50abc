package com.torsaza.framework.os.android.net.recharge.sms.cmcc;

/**
 * 移动话费支付的下单结果：ResultCode "200" 成功；VerifType "0" 需短信验证码，"1" 只需确认；
 * 取验证码与提交的地址。
 */
public class CMCCOrder {

    public String ResultCode;
    public String VerifType;
    public String GetSMSVerifyCodeUrl;
    public String SubmitUrl1;
}
