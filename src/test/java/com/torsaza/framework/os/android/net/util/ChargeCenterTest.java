package com.torsaza.framework.os.android.net.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.RechargeActivity;
import com.torsaza.framework.os.android.ui.view.ChapterDownDialog;
import android.view.KeyEvent;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Online books through ChargeCenter (the store page's bridge and the shelf call it): collect, open, read, buy.
@RunWith(RobolectricTestRunner.class)
public class ChargeCenterTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = OnlineJobs.start();
    }

    @After
    public void tearDown() {
        OnlineJobs.stop(server);
    }

    // the store page's JSON for book 1001 (3 free chapters) with its first chapter
    static final String BOOK_1001 = "{\"dt\":[{\"bid\":\"1001\",\"bn\":\"山居小记\",\"vct\":3,"
            + "\"cv\":\"xrtjnp\",\"vid\":\"100101\",\"vn\":\"第一章 春雨\",\"oid\":1,\"isc\":0}]}";

    @Test
    public void collectedBookOpensFromTheShelfAndTurnsToTheNeighbouringChapters() throws Exception {
        TorsaZaApp app = OnlineJobs.collectAndOpen(BOOK_1001);
        assertNotNull(StorageService.instance().getBookNetMark("reader01", 1001));
        assertTrue(OnlineJobs.screen(app).contains("细雨正落在竹林里"));

        OnlineJobs.tap(app, 680, 1100);
        assertTrue(OnlineJobs.screen(app).contains("萤火虫从草丛里飞起来"));

        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(OnlineJobs.screen(app).contains("细雨正落在竹林里"));
    }

    @Test
    public void paidChapterWithTooLittleBalanceOpensThePricePageAndLeadsToRecharge() throws Exception {
        Dialog price = turnToThePaidChapter();
        Button buy = (Button) price.findViewById(R.id.pay_recharge);
        assertEquals("余额不足，充值并购买", buy.getText().toString());
        buy.performClick();
        OnlineJobs.settle(500);
        Intent recharge = shadowOf(reader).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
    }

    @Test
    public void thePricePageShownAgainOffersEachChoiceOnce() throws Exception {
        Dialog price = turnToThePaidChapter();
        price.dismiss();
        price.show();
        assertEquals(4, ((GridView) price.findViewById(R.id.gv_list)).getAdapter().getCount());
    }

    @Test
    public void paidChapterWithBalanceIsBoughtDownloadedAndShown() throws Exception {
        server.setBalance("reader01", 100, 0);
        Dialog price = turnToThePaidChapter();
        Button buy = (Button) price.findViewById(R.id.pay_recharge);
        assertEquals("立即购买", buy.getText().toString());
        buy.performClick();
        OnlineJobs.settle(2000);
        assertEquals(97, server.getBalance("reader01")[0]); // 3 coins for chapter 3
        assertTrue(OnlineJobs.screen(reader).contains("山口的风大得能把人吹倒"));
    }

    @Test
    public void aWholeVolumeBookIsQueuedForDownloadWithATip() throws Exception {
        // the store page's 整本下载 of an EPUB volume: its price page, then the download runs on a worker thread
        StorageService.initAppRootDir(); // the start makes the folders
        new ChargeCenter(OnlineJobs.host()).WholeRead("{\"dt\":[{\"bid\":\"1001\",\"bn\":\"山居小记\",\"vct\":3,"
                + "\"cv\":\"xrtjnp\",\"vid\":\"100101\",\"vn\":\"山居小记\",\"oid\":1,\"isc\":0,\"ext\":\"epub\"}]}");
        OnlineJobs.settle(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_recharge).performClick();
        OnlineJobs.settle(2000);
        assertTrue(ShadowToast.showedToast("已加入下载列表"));
    }

    private TorsaZaApp reader;

    /** Opens 1003 from the shelf and turns to chapter 3, the first paid one: the price page opens. */
    private Dialog turnToThePaidChapter() throws Exception {
        reader = OnlineJobs.collectAndOpen(OnlineJobs.BOOK_1003);
        OnlineJobs.key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(OnlineJobs.screen(reader).contains("他们终于看见了雪"));
        OnlineJobs.key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        Dialog price = ShadowDialog.getLatestDialog();
        assertTrue(price instanceof ChapterDownDialog && price.isShowing());
        assertEquals("第三章 山口", ((TextView) price.findViewById(R.id.tv_title2)).getText().toString());
        return price;
    }
}
