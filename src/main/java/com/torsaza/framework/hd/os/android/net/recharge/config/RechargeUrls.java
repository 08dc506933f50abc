package com.torsaza.framework.hd.os.android.net.recharge.config;

/**
 * Paths of the store's recharge pages (lower case: DirectPayActivity matches them on the lower-cased url).
 */
public class RechargeUrls {
    public static final String rechargePath = "/user/payway";
    public static final String payPath = "/user/paymoney";
}
