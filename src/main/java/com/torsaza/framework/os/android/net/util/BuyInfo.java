package com.torsaza.framework.os.android.net.util;

import java.io.Serializable;

/**
 * 价格页确认购买后交给 XCharge 的购买信息：购买章数、是否记住自动购买、缓存标志与期限、价格、
 * 支付方式(pmd)、优惠 id(pmid/upmid) 与渠道。
 */
public class BuyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int canDownCount;
    public boolean isRemenberPay;
    public int cacheflag;
    public String dateTime;
    public int bookmoney;
    public String pmd;
    public String pmid;
    public String upmid;
    public String Channal;
}
