package com.torsaza.framework.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;

/**
 * "My account" of the user centre: the balances of the user info handed over (extra "userInfo")
 * and the recharge, spending and exchange records (ConsumeActivity, extra "type" 0/1/2).
 */
public class MyAccountActivity extends BaseActivity {

    private NBSUserInfo userInfo;

    @Override
    protected void parseInputParam(Bundle args) {
        super.parseInputParam(args);
        if (args != null) {
            userInfo = (NBSUserInfo) args.getSerializable("userInfo");
        }
    }

    @Override
    protected void initContentView(Bundle args) {
        super.initContentView(args);
        setTitle(getString(R.string.my_account_title));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView balance = new TextView(this);
        if (userInfo != null) {
            balance.setText(getString(R.string.my_account_balance, userInfo.cashBalance, userInfo.couponBalance));
        }
        layout.addView(balance);
        int[] names = {R.string.my_account_recharge, R.string.my_account_consume, R.string.my_account_exchange};
        for (int i = 0; i < names.length; i++) {
            final int type = i;
            Button b = new Button(this);
            b.setText(names[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyAccountActivity.this, ConsumeActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
            layout.addView(b);
        }
        setContentView(layout);
    }
}
