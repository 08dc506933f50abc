package com.torsaza.framework.os.android.net.charge;

// 一个充值面额：金额（元）与可得书币。
public class ChargeMoneyConfig {

    public int iMoney;
    public int bookMoney;
}
