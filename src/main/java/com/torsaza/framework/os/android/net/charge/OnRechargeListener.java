package com.torsaza.framework.os.android.net.charge;

/**
 * 充值完成的回调。
 */
public interface OnRechargeListener {
    void onRechargeComplete();
}
