package com.gardatec.android.oneclickpay.open;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

// Stand-in for the gardatec pay SDK's ProtocolActivity: shows the one-click pay service agreement.
public class ProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("银行卡一键支付服务协议");
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("银行卡一键支付服务协议\n\n使用银行卡一键支付，即表示您同意由支付服务方保存您的银行卡绑定信息，用于后续支付时免输卡号。"
                + "支付密码与短信验证码仅用于本次交易验证。如有疑问，请联系客服。");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
