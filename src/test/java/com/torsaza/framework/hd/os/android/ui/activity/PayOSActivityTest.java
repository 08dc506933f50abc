package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayOSActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = PayJobs.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the store page's card recharge (ChargeCenter, channel 5) -> order -> card page -> unpaid
    @Test
    public void cardPageRefusesEmptyNumberAndTradeStatusEndsInFailure() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayInfo info = new PayInfo();
        info.channalId = 5;
        info.channal = "神州付";
        info.info = "书币";
        info.money = 10;
        info.bookMoney = 1000;
        new ChargeCenter(host).jsCatchRecharge(info);
        PayJobs.settle(800);
        Intent card = shadowOf(host).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(PayOSActivity.class, card).setup().get();
        String tid = server.orders().get(0).get("tid").getAsString();
        assertTrue(((TextView) a.findViewById(R.id.order_info)).getText().toString().contains(tid));

        a.findViewById(R.id.confirm).performClick();
        assertEquals("充值卡号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.card_num)).setText("12345678901234567");
        ((EditText) a.findViewById(R.id.card_pswd)).setText("123456789012345678");
        a.findViewById(R.id.confirm).performClick();
        final TextView result = a.findViewById(R.id.success);
        assertTrue(PayJobs.until(() -> "充值失败！".equals(result.getText().toString())));
        assertEquals("0:12345678901234567", server.orders().get(0).get("card").getAsString());
        assertEquals("ready", server.orders().get(0).get("st").getAsString());
        assertEquals(0, server.getBalance("u1")[0]);
    }
}
