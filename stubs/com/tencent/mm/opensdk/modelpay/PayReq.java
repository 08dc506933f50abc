package com.tencent.mm.opensdk.modelpay;

// Stand-in for the WeChat OpenSDK's PayReq: the fields of a WeChat Pay request, filled by the caller
// and handed to IWXAPI.sendReq.
public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
