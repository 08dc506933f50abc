package com.torsaza.framework.hd.os.android.net.util;

import com.torsaza.framework.hd.os.android.model.data.CouponInfo;

/**
 * 一笔未完成的章节订单：所用优惠、状态（0 未付，1 已付）、订单号、序号与订单数、订单信息。
 */
public class PayOrder {
    public CouponInfo coupon;
    public int status;
    public int orderId;
    public int orderIndex;
    public int orderCount;
    public String orderInfo;
}
