package com.torsaza.framework.hd.os.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBroadcastReceiverTest {

    @Test
    public void screenUnlockReportsAtMostTwiceADay() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ctx.getSharedPreferences("krAnalytics", Context.MODE_PRIVATE);
        AnalyticsBroadcastReceiver receiver = new AnalyticsBroadcastReceiver();

        receiver.onReceive(ctx, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(-1L, prefs.getLong("time", -1L));

        long before = System.currentTimeMillis();
        receiver.onReceive(ctx, new Intent(Intent.ACTION_USER_PRESENT));
        long reported = prefs.getLong("time", -1L);
        assertTrue(reported >= before);

        prefs.edit().putLong("time", reported - 1000).commit();
        receiver.onReceive(ctx, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(reported - 1000, prefs.getLong("time", -1L));
    }
}
