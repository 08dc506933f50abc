package com.torsaza.framework.os.android.net.recharge;

import com.torsaza.framework.os.android.net.charge.ChargeMoneyConfigSet;

// 一个充值渠道（getpayconfig 的回复）：渠道 id、支付方式名、银行卡号与银行名、第三方渠道、书币汇率与可选面额。
public class PayChannal {

    public int channalId;
    public String channal;
    public String bankNo;
    public String bankName;
    public String tpwy;
    public int tpcid;
    public int pscid;
    // 每元可得书币的换算值
    public float aup;
    public ChargeMoneyConfigSet chargeInfos;
}
