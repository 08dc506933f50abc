package com.torsaza.framework.hd.os.android.net.util;

/**
 * 购买章节的参数：章数、是否自动购买后续章节、应付书币、支付方式、优惠券 id 与序号。
 */
public class PayParams {
    public int chapterCount;
    public boolean autoBuy;
    public int amount;
    public String payType;
    public String couponId;
    public String couponSerial;
}
