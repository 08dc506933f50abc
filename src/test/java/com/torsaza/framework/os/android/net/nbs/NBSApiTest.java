package com.torsaza.framework.os.android.net.nbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.format.online.OnlineBookDataReqUtil;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// NBSApi as the reader calls it (login and register go through their screens' tests), against the stand-in book server.
@RunWith(RobolectricTestRunner.class)
public class NBSApiTest {

    private BookServer server;
    private Context ctx;
    private NBSApi api;
    private NBSApi oldApi;

    // what one request delivered to the caller's callback
    private static class Reply extends NBSApiCallback {
        boolean done;
        Object result;
        NBSError error;

        @Override
        public void onFinished(Object result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onFailed(NBSError error) {
            this.error = error;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        StorageService.startService(ctx);
        api = new NBSApi();
        oldApi = ApplicationInfo.nbsApi;
        ApplicationInfo.nbsApi = api;
    }

    @After
    public void tearDown() {
        ApplicationInfo.nbsApi = oldApi;
        StorageService.stopService();
        server.stop();
    }

    private static Reply await(Reply reply) throws Exception {
        for (int i = 0; i < 500 && !reply.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply", reply.done);
        return reply;
    }

    private Reply login(String name, String password) throws Exception {
        Reply r = new Reply();
        api.userLogin(ctx, name, password, r, null);
        return await(r);
    }

    @Test
    public void chapterListAndChapterTextAsTheReaderFetchesThem() throws Exception {
        login("reader01", "secret1");
        Reply r = new Reply();
        api.getBookVolumeList(ctx, "1001", null, "1", "30", null, null, "true", r, null);
        NBSBookVolumeSet vols = (NBSBookVolumeSet) await(r).result;
        assertEquals(3, vols.size());
        NBSBookVolume second = vols.get(1);
        assertEquals("第二章 夏夜", second.name);
        assertEquals(1, second.index);

        // 章节内容：downloadcacheCdn 取地址，再从 CDN 取文字
        OnlineResourceItem item = new OnlineResourceItem(vols.get(0).id, vols.get(0).index, vols.get(0).purchaseType,
                vols.get(0).name);
        byte[] text = OnlineBookDataReqUtil.getInstance().queryResourceItemContent(item, "1001", false);
        assertTrue(new String(text, "UTF-8").contains("细雨正落在竹林里"));

        // 付费章节（1002 第二章）未付费：没有内容
        OnlineResourceItem paid = new OnlineResourceItem("100202", 1, 2, "paid");
        assertNull(OnlineBookDataReqUtil.getInstance().queryResourceItemContent(paid, "1002", false));
    }
}
