package com.torsaza.framework.hd.os.android.model.data;

import java.io.Serializable;

/**
 * 一档会员价：价格（分）、天数、产品与套餐 id、支付渠道。
 */
public class SubmitRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public int price;
    public int days;
    public String productId;
    public String planId;
    public String channel;
}
