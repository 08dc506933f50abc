package com.torsaza.framework.os.android.net.recharge;

// 一次支付的信息：用户、金额、渠道、书币数、活动 id(pmid)。
public class PayInfo {

    public String user_id;
    public float money;
    public String channal;
    public int bookMoney;
    public String pmid;
}
