package com.torsaza.framework.hd.os.android.net.recharge.sms;

import static org.junit.Assert.*;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class SMSInterfaceActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = PayJobs.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsCodePaymentIsAcceptedAndWaitsOnTheOrder() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SMSInterfaceActivity.class);
        i.putExtra("money", 10);
        i.putExtra("bookmoney", 1000);
        i.putExtra("goodsname", "书币");
        i.putExtra("user_id", "u1");
        SMSInterfaceActivity a = Robolectric.buildActivity(SMSInterfaceActivity.class, i).setup().get();
        PayJobs.settle(300);
        ((EditText) a.findViewById(R.id.phone)).setText("13800000000");
        a.findViewById(R.id.sendbtn).performClick();
        PayJobs.settle(1500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.codepanel).getVisibility());
        a.findViewById(R.id.sendmsgtext).performClick();
        PayJobs.settle(800);
        assertNotNull(server.lastSmsCode);
        ((EditText) a.findViewById(R.id.code)).setText(server.lastSmsCode);
        a.findViewById(R.id.payNow).performClick();
        PayJobs.settle(800);
        assertFalse(a.findViewById(R.id.payNow).isEnabled());
        assertEquals("ready", server.orders().get(0).get("st").getAsString());
        assertTrue(a.counting);
        a.counting = false;
    }
}
