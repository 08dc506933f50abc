package com.torsaza.framework.os.android.net.util;

import static org.junit.Assert.*;

import android.app.Activity;

import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

// Cloud shelf sync (the shelf's refresh after login): books added or removed on the server from another device.
@RunWith(RobolectricTestRunner.class)
public class SyncUtilTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = OnlineJobs.start();
    }

    @After
    public void tearDown() {
        OnlineJobs.stop(server);
    }

    // what another device of the same account sends
    private void elsewhere(String query) throws Exception {
        InputStream in = new URL(server.baseUrl() + "v1/user/?tk=" + server.loginToken("reader01") + "&" + query).openStream();
        while (in.read() != -1) ;
        in.close();
    }

    @Test
    public void syncAddsTheBooksShelvedElsewhereAndDropsTheOnesRemoved() throws Exception {
        Activity a = OnlineJobs.host();
        new ChargeCenter(a).CollectBook(ChargeCenterTest.BOOK_1001);
        OnlineJobs.settle(1000);
        new ChargeCenter(a).CollectBook(OnlineJobs.BOOK_1003);
        OnlineJobs.settle(1000);
        long removed = StorageService.instance().getBookNetMark("reader01", 1003).recodId;
        assertTrue(removed > 0);

        elsewhere("op=adduseronlinebookshelf&bkid=1002");
        elsewhere("op=deleteuseronlinebookshelf&bsids=" + removed);
        SyncUtil.getInstance().sync(a, "reader01", true, false);
        OnlineJobs.settle(2500);

        assertNotNull(StorageService.instance().getBookNetMark("reader01", 1001));
        assertNotNull(StorageService.instance().getBookNetMark("reader01", 1002));
        assertNull(StorageService.instance().getBookNetMark("reader01", 1003));
        // each record is the file the reader opens and caches the book as (the shelf titles it by its name)
        String dir = StorageService.getOnlineCacheDir() + "/reader01/";
        assertEquals(dir + "山居小记.kot", KJFileUrl.parse(StorageService.instance().findBookUrlByNetBookId("reader01", 1001).url).filePath);
        assertEquals(dir + "灯塔守望者.kot", KJFileUrl.parse(StorageService.instance().findBookUrlByNetBookId("reader01", 1002).url).filePath);
    }
}
