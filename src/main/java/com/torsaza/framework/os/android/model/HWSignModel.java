package com.torsaza.framework.os.android.model;

// 华为支付下单的签名回复（hwpay，由 Gson 读入）：订单号与签名。
public class HWSignModel {

    public String tid;
    public String sign;
}
