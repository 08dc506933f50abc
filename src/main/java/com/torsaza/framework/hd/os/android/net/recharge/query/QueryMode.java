package com.torsaza.framework.hd.os.android.net.recharge.query;

/**
 * 充值订单的查询方式。
 */
public enum QueryMode {
    DEFAULT
}
