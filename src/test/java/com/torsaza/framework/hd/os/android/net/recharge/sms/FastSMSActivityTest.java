package com.torsaza.framework.hd.os.android.net.recharge.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.PayJobs;
import com.torsaza.framework.hd.os.android.ui.activity.RechargeActivity;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FastSMSActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = PayJobs.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // recharge screen, SMS channel on a China Mobile SIM -> order SMS sent -> status polled -> unpaid
    @Test
    public void smsRechargeSendsOrderSmsAndStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
        RechargeActivity.launch(app, 0, "书币", 0);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PayJobs.settle(800);
        recharge.findViewById(R.id.payButton).performClick();
        PayJobs.settle(1000);
        Intent fast = shadowOf(app).getNextStartedActivity();
        final Activity a = Robolectric.buildActivity(FastSMSActivity.class, fast).setup().get();
        PayJobs.settle(500);
        a.findViewById(R.id.confirm).performClick();
        PayJobs.settle(300);
        String tid = server.orders().get(0).get("tid").getAsString();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658000", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().endsWith(tid));
        assertTrue(PayJobs.until(() -> a.isFinishing()));
        assertEquals("补送积分失败", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        assertEquals("ready", server.orders().get(0).get("st").getAsString());
        assertEquals(0, server.getBalance("u1")[0]);
    }
}
