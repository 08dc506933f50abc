package com.torsaza.framework.os.android.net.recharge;

import static org.junit.Assert.*;

import android.app.Activity;

import com.torsaza.framework.hd.os.android.ui.activity.PayJobs;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaySubmitTest {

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
    public void weChatPayWithoutWeChatIsNotOrdered() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        new PaySubmit(a, "u1").onRecharge("书币", PaySubmit.CHANNALID_WXPAY, 1000, 10);
        PayJobs.settle(500);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders().isEmpty());
    }
}
