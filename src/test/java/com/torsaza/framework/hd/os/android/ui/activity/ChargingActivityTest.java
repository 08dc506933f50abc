package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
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
public class ChargingActivityTest {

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
    public void showsBalanceAndPriceAndLeadsToRechargeWhenShort() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, ChargingActivity.class);
        i.putExtra("bookname", "灯塔守望者");
        i.putExtra("mbid", "1002");
        i.putExtra("vid", "100202");
        i.putExtra("moid", 1);
        i.putExtra("count", 2);
        Activity a = Robolectric.buildActivity(ChargingActivity.class, i).setup().get();
        PayJobs.settle(1500);
        assertEquals("余额：0书币", ((TextView) a.findViewById(R.id.balance)).getText().toString());
        assertEquals("1章", ((TextView) a.findViewById(R.id.chapterCount)).getText().toString());
        assertEquals("价格：3书币", ((TextView) a.findViewById(R.id.priceStrike)).getText().toString());
        a.findViewById(R.id.payButton).performClick();
        PayJobs.settle(300);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        Intent recharge = shadowOf(app).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(3, recharge.getIntExtra("key_goods_price", 0));
    }
}
