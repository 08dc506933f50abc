package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.HWSignModel;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * 华为支付：extras pmid、productName、productCoins、productMoney；向书城下单（trade op hwpay，
 * 回复订单号与签名），再交华为支付。华为支付服务（HMS）接不到：提示不可用，结果 RESULT_CANCELED（未付）。
 */
public class HuaweiPayActivity extends Activity {

    private WaitDialog wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pmid = getIntent().getStringExtra("pmid");
        String productName = getIntent().getStringExtra("productName");
        int productMoney = getIntent().getIntExtra("productMoney", 0);
        wait = new WaitDialog(this, true);
        wait.show();
        ApplicationInfo.nbsApi.getHWPayInnerOrder(this, productName, productMoney, pmid, new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                wait.hide();
                if (result instanceof HWSignModel) {
                    ToastHelper.show(HuaweiPayActivity.this, "华为支付暂不可用");
                } else {
                    ToastHelper.show(HuaweiPayActivity.this, "生成订单异常");
                }
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onFailed(NBSError error) {
                wait.hide();
                showErr(HuaweiPayActivity.this, error);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
