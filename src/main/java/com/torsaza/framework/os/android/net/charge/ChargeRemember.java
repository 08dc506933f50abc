package com.torsaza.framework.os.android.net.charge;

// 一本书的自动购买记录（getbookrembatchdowncount 的回复）：批量下载章数 num 与是否记住购买 remember。
public class ChargeRemember {

    public long num;
    public long remember;
}
