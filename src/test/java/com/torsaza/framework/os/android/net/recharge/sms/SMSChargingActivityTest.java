package com.torsaza.framework.os.android.net.recharge.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.PayJobs;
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
public class SMSChargingActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = PayJobs.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // no SIM to bill: the user's Unicom number gets an order and a code; the code is taken, the order stays unpaid
    @Test
    public void unicomNumberPaysByCodeAndStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SMSChargingActivity.open(app, 10, 1000, "书币", "u1");
        final SMSChargingActivity a = Robolectric.buildActivity(SMSChargingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PayJobs.settle(500);
        ((EditText) a.findViewById(R.id.user_mobilephone)).setText("13000000000");
        a.findViewById(R.id.cofirm_mobilephone).performClick();
        PayJobs.settle(1500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sms_code_layout).getVisibility());
        assertEquals("10", server.orders().get(0).get("pcid").getAsString());
        ((EditText) a.findViewById(R.id.input_code_edit)).setText(server.lastSmsCode);
        a.findViewById(R.id.cofirm_sms_code).performClick();
        assertTrue(PayJobs.until(() -> "补送积分失败".equals(ShadowToast.getTextOfLatestToast())));
        PayJobs.settle(500);
        assertEquals("补送积分失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("ready", server.orders().get(0).get("st").getAsString());
        assertEquals(0, server.getBalance("u1")[0]);
    }
}
