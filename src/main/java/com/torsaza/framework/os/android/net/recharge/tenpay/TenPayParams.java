package com.torsaza.framework.os.android.net.recharge.tenpay;

/**
 * 财付通参数：商户号与付款完成后回调地址里带的充值信息（tid|m|pcid|f|ak|...）。
 */
public class TenPayParams {

    // 财付通商户号（bargainor_id）
    public static final String USER_ID = "TENPAY_BARGAINOR_ID";

    private static String callBackUrl = "";

    public static void setCallBackUrl(String url) {
        callBackUrl = url;
    }

    public static String getCallBackUrl() {
        return callBackUrl;
    }
}
