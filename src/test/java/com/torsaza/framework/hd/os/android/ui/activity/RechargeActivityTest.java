package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.uicontrols.RechargeMoneySelector;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SinglePayChannalSelector;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private BookServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PayJobs.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RechargeActivity open() throws Exception {
        RechargeActivity.launch(app, 0, "书币", 0);
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PayJobs.settle(800);
        return a;
    }

    // pays with the channel at this position of the selector; returns the order the server kept
    private JsonObject payWith(int channelPosition) throws Exception {
        RechargeActivity a = open();
        ((SinglePayChannalSelector) a.findViewById(R.id.channelSelector)).setSelect(channelPosition);
        a.findViewById(R.id.payButton).performClick();
        PayJobs.settle(2500);
        assertEquals(1, server.orders().size());
        JsonObject order = server.orders().get(0);
        assertEquals("ready", order.get("st").getAsString());
        assertEquals(0, server.getBalance("u1")[0]);
        return order;
    }

    @Test
    public void showsServerAmountsAndSmsWithoutSimOpensSmsCharging() throws Exception {
        RechargeActivity a = open();
        RechargeMoneySelector amounts = a.findViewById(R.id.RechargeMoneyS);
        assertEquals("10元=1,000书币", ((Button) amounts.findViewById(1)).getText().toString());
        a.findViewById(R.id.payButton).performClick();
        PayJobs.settle(1500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SMSChargingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void alipayOrderEndsUnpaid() throws Exception {
        assertEquals("aopalipay", payWith(1).get("op").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付未完成"));
    }

    @Test
    public void tenpayOrderEndsUnpaid() throws Exception {
        assertEquals("3", payWith(3).get("pcid").getAsString());
        assertEquals("财付通支付暂不可用", ShadowToast.getTextOfLatestToast());
    }
}
