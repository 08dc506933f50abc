package com.gardatec.android.oneclickpay.open;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.PayJobs;
import com.torsaza.framework.hd.os.android.ui.activity.RechargeActivity;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SinglePayChannalSelector;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = PayJobs.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // recharge screen, bank card channel -> order, signed token -> one-click pay screen -> refused, unpaid
    @Test
    public void bankCardPayIsRefusedAndStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RechargeActivity.launch(app, 0, "书币", 0);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PayJobs.settle(800);
        ((SinglePayChannalSelector) recharge.findViewById(R.id.channelSelector)).setSelect(2);
        recharge.findViewById(R.id.payButton).performClick();
        PayJobs.settle(2500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TENPAY_BARGAINOR_ID", next.getStringExtra("bargainor_id"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
        PayJobs.settle(300);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertNotNull(PayJobs.withText(refusal.getWindow().getDecorView(), "银行卡一键支付服务暂不可用"));
        PayJobs.withText(refusal.getWindow().getDecorView(), "确定").performClick();
        PayJobs.settle(300);
        assertTrue(pay.isFinishing());
        assertNotEquals("交易成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ready", server.orders().get(0).get("st").getAsString());
        assertEquals(0, server.getBalance("u1")[0]);
    }
}
