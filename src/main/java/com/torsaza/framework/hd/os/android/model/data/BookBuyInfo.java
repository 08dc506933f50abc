package com.torsaza.framework.hd.os.android.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购买章节的报价：计费方式（"book" 按本，其余按章/千字）、整本价、赠送与普通余额、会员折扣率、优惠券、会员价、
 * 起始章节、已购章节序号、从起始章节起每章的价格。
 * 价格数组：[0] 章数，[1] 应付，[2] 原价，[3] 计费的章数。
 */
public class BookBuyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String chargeType;
    public int bookPrice;
    public int giftBalance;
    public int balance;
    public float vipRate = 1f;
    public CouponInfo[] coupons;
    public SubmitRequest[] vipPrices;
    public int chapterOffset;
    public List<Integer> boughtChapters = new ArrayList<Integer>();
    public int[] chapterData = new int[0];

    /** 正在生效的会员折扣（类型 "vip"），没有时为 null。 */
    public CouponInfo getActiveCoupon() {
        if (coupons != null) {
            for (CouponInfo c : coupons) {
                if ("vip".equalsIgnoreCase(c.type)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** 按折扣 weight 计价；limit > 0 时优惠最多 limit 书币。 */
    public void computePrice(int offset, int count, List<Integer> bought, int[] data, float weight, int limit, int[] result) {
        int full = sum(offset, count, bought, data, result);
        int pay = (int) (full * weight);
        if (limit > 0 && full - pay > limit) {
            pay = full - limit;
        }
        result[0] = count;
        result[1] = pay;
        result[2] = full;
    }

    /** 原价减去 deduct 书币（不低于 0）。 */
    public void computeDeductedPrice(int offset, int count, List<Integer> bought, int[] data, int deduct, int[] result) {
        int full = sum(offset, count, bought, data, result);
        int pay = full - deduct;
        result[0] = count;
        result[1] = pay < 0 ? 0 : pay;
        result[2] = full;
    }

    // 从 offset 起 count 章中未购章节的价格和；计费章数写入 result[3]
    private int sum(int offset, int count, List<Integer> bought, int[] data, int[] result) {
        int full = 0;
        int charged = 0;
        for (int i = 0; i < count; i++) {
            int index = offset + i - chapterOffset;
            if (bought != null && bought.contains(Integer.valueOf(offset + i))) {
                continue;
            }
            if (index >= 0 && index < data.length) {
                full += data[index];
                charged++;
            }
        }
        result[3] = charged;
        return full;
    }
}
