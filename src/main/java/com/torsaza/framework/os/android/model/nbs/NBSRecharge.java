package com.torsaza.framework.os.android.model.nbs;

// 一笔充值：书币、点券、金额（元）、渠道、单号、时间、状态。
public class NBSRecharge {

    public int amount;
    public int pot;
    public double yuan;
    public String corp;
    public String rechargeId;
    public String submitDate;
    public String status;
}
