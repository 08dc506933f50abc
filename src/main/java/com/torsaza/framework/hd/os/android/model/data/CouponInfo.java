package com.torsaza.framework.hd.os.android.model.data;

import java.io.Serializable;

/**
 * 购买章节可用的优惠：id、序号、类型（"vip" 会员折扣、"voucher" 代金券、"mortgage" 抵用余额，其余为折扣券）、
 * 代金金额、抵用余额、折扣（如 "0.8"）与最多优惠的书币、名称、是否隐藏、剩余天数。
 */
public class CouponInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int serial;
    public String type;
    public int voucherAmount;
    public int mortgageBalance;
    public String discount;
    public int discountLimit;
    public String name;
    public boolean hidden;
    public int remainDays;
}
