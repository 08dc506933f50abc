package com.torsaza.framework.os.android.net.recharge;

// 一次支付的信息：用户、金额、渠道、书币数、活动 id(pmid)。
public class PayInfo {

    public String user_id;
    public float money;
    public String channal;
    public int bookMoney;
    public String pmid;
    // 书城页面提交的支付渠道 id 与活动参数（atid/dpd/dtm 齐全时付款后关闭充值页）、财付通渠道与银行
    public int channalId;
    public String atid;
    public String dpd;
    public String dtm;
    public int tpcid;
    public String bankNo;
    // 内部订单号（tid）、订单标题、财付通 token、服务渠道、是否快捷支付
    public String kingToken;
    public String info;
    public String token;
    public int pscid;
    public boolean isfastPay;

    // 书城页面 Pay(data) 的支付信息：JSON 对象，键名与字段名相同；不是 JSON 时为 null
    public static PayInfo ofPay(String data) {
        return parse(data);
    }

    // 书城页面 CloseBind(data) 的解绑信息（tpcid、user_id、bankNo），格式同 ofPay
    public static PayInfo ofBind(String data) {
        return parse(data);
    }

    private static PayInfo parse(String data) {
        try {
            org.json.JSONObject o = new org.json.JSONObject(data);
            PayInfo info = new PayInfo();
            info.user_id = o.optString("user_id", null);
            info.money = (float) o.optDouble("money", 0);
            info.channal = o.optString("channal", null);
            info.bookMoney = o.optInt("bookMoney");
            info.pmid = o.optString("pmid", null);
            info.channalId = o.optInt("channalId");
            info.atid = o.optString("atid", null);
            info.dpd = o.optString("dpd", null);
            info.dtm = o.optString("dtm", null);
            info.tpcid = o.optInt("tpcid");
            info.bankNo = o.optString("bankNo", null);
            info.kingToken = o.optString("kingToken", null);
            info.info = o.optString("info", null);
            info.token = o.optString("token", null);
            info.pscid = o.optInt("pscid");
            info.isfastPay = o.optBoolean("isfastPay");
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    // 支付用的用户号：服务器给的 uid（空时为空串，调用方据此放弃支付）
    public static String getUserId(String uid) {
        return uid == null ? "" : uid.trim();
    }
}
