package com.torsaza.framework.os.android.net.charge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaza.framework.os.android.ui.main.TorsaZaAppTest.find;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.util.OnlineJobs;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The reader menu's 下载 (batch download of the following chapters) for an online book.
@RunWith(RobolectricTestRunner.class)
public class BatchDownMenuChargeTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = OnlineJobs.start();
    }

    @After
    public void tearDown() {
        OnlineJobs.stop(server);
    }

    @Test
    public void batchDownloadStoresChaptersThatOpenWithoutTheServer() throws Exception {
        server.setBalance("reader01", 100, 0);
        TorsaZaApp app = OnlineJobs.collectAndOpen(OnlineJobs.BOOK_1003);
        OnlineJobs.tap(app, 360, 640);
        java.lang.reflect.Field f = com.torsaza.framework.hd.os.android.net.util.JSCatch.class.getDeclaredField("clickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        find(app.getWindow().getDecorView(), "下载").performClick();
        OnlineJobs.settle(2000);
        Dialog price = ShadowDialog.getLatestDialog();
        android.widget.GridView counts = (android.widget.GridView) price.findViewById(R.id.gv_list);
        View four = (View) find(counts, "购买后4章").getParent();
        counts.performItemClick(four, counts.getPositionForView(four), 0);
        price.findViewById(R.id.pay_recharge).performClick();
        OnlineJobs.settle(4000);
        assertEquals(92, server.getBalance("reader01")[0]); // 8 coins for the paid chapters 3..5

        server.stop();
        // the device goes offline
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_DOWN); // chapter 2
        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(OnlineJobs.screen(app).contains("山口的风大得能把人吹倒"));
        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(OnlineJobs.screen(app).contains("他们在一块大石头后面扎了营"));
    }
}
