package com.torsaza.framework.os.android.net.nbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// NBSApi as the login/register pages and the reader call it, against the stand-in book server.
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
    public void loginWithGoodPasswordIsKeptAcrossAReopenAndBadOneIsRefused() throws Exception {
        Reply bad = login("reader01", "wrong1");
        assertEquals(-3, bad.error.errCode);
        assertEquals("用户名或密码错误", bad.error.errMsg);
        assertFalse(api.isAccountLogin());

        assertNull(login("reader01", "secret1").error);
        assertTrue(api.isAccountLogin());
        assertEquals("reader01", api.getUserName());

        // 登录信息存进了本地库：重开后取回（离线启动时 ApplicationInfo.initialize 这样做）就能照样用
        StorageService.stopService();
        NBSLoginInfo kept = StorageService.startService(ctx).loadNBSLoginInfo();
        assertEquals(api.getToken(), kept.token);
        NBSApi restored = new NBSApi(kept);
        assertTrue(restored.isAccountLogin());
        Reply vols = new Reply();
        restored.getBookVolumeList(ctx, "1001", null, "1", "30", null, null, null, vols, null);
        assertEquals(3, ((NBSBookVolumeSet) await(vols).result).size());
    }

    @Test
    public void registerWithTheSmsCodeLogsInAsTheMobile() throws Exception {
        Reply sms = new Reply();
        api.getSMSCode(ctx, "86", "13800138000", "mobkey", sms);
        assertNotNull(await(sms).result);
        String code = server.lastSmsCode;
        assertNotNull(code);

        Reply wrong = new Reply();
        api.exeRegisterNew(ctx, "13800138000", "newpass1", code.equals("000000") ? "111111" : "000000",
                UserLogingRegisterManager.WHERE_REGISTER_PAGE, wrong);
        assertEquals(-10, await(wrong).error.errCode);
        assertFalse(api.isAccountLogin());

        Reply reg = new Reply();
        api.exeRegisterNew(ctx, "13800138000", "newpass1", code, UserLogingRegisterManager.WHERE_REGISTER_PAGE, reg);
        assertNull(await(reg).error);
        assertTrue(api.isAccountLogin());
        assertEquals("13800138000", api.getUserName());
        assertEquals("13800138000", StorageService.instance().loadNBSLoginInfo().userName);
        // 新账号能用手机号和密码登录
        api = new NBSApi();
        assertNull(login("13800138000", "newpass1").error);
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
