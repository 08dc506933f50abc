package com.torsaza.framework.hd.os.android.net.recharge;

/**
 * 一个充值渠道的面额表：渠道、待查订单（queryKey，有时查询到账）、面额（书币）、每书币的价格（元）。
 */
public class PriceList {
    public int type;
    public String queryKey;
    public int[] amounts;
    public float rate;
}
