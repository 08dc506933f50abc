package com.torsaza.framework.os.android.net.nbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.util.URLHelper;
import com.torsaza.framework.stubserver.BookServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

// The request layer as NBSApi uses it (same modules, ops and params), against the stand-in book server.
@RunWith(RobolectricTestRunner.class)
public class NBSApiExecuterTest {

    private BookServer server;
    private Context context;

    // what one asynchronous request delivered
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
        context = RuntimeEnvironment.getApplication();
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Reply call(String module, String... kv) throws Exception {
        HashMap<String, String> q = new HashMap<String, String>();
        q.put("ak", "tkr_android");
        for (int i = 0; i < kv.length; i += 2) {
            q.put(kv[i], kv[i + 1]);
        }
        Reply reply = new Reply();
        assertTrue(new NBSApiExecuter(context).execute(module, q, new HashMap<String, String>(), reply));
        for (int i = 0; i < 500 && !reply.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply", reply.done);
        return reply;
    }

    private static String first(Reply r, String key) throws Exception {
        return ((JSONArray) r.result).getJSONObject(0).getString(key);
    }

    @Test
    public void loginWithNameAndPassword() throws Exception {
        Reply good = call("system", "op", "login", "lw", "ul", "un", "reader01", "pw", "secret1");
        assertNull(good.error);
        assertEquals("reader01", first(good, "un"));
        assertEquals("ul", first(good, "lw"));

        Reply bad = call("system", "op", "login", "lw", "ul", "un", "reader01", "pw", "wrong1");
        assertNull(bad.result);
        assertEquals(-3, bad.error.errCode);
        assertEquals("用户名或密码错误", bad.error.errMsg);
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        call("system", "op", "sendsms", "type", "1", "mob", "13800138000");
        String code = server.lastSmsCode;
        assertNotNull(code);

        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(-10, call("system", "op", "regmob", "mob", "13800138000", "pw", "newpass1", "code", wrong).error.errCode);

        Reply reg = call("system", "op", "regmob", "mob", "13800138000", "pw", "newpass1", "code", code);
        String token = first(reg, "tk");
        Reply info = call("user", "op", "getuserinfo", "tk", token);
        assertEquals("13800138000", first(info, "mob"));
    }

    @Test
    public void chapterListAndChapterText() throws Exception {
        String token = first(call("system", "op", "login", "imei", "test-device"), "tk");

        JSONArray vols = (JSONArray) call("book", "op", "getbookvolumelist", "bid", "1001", "tk", token).result;
        assertEquals(3, vols.length());
        assertEquals("第二章 夏夜", vols.getJSONObject(1).getString("vn"));
        assertEquals(2, vols.getJSONObject(1).getInt("oid"));

        // as the reader fetches a chapter: downloadcacheCdn (sync), then the CDN address
        NBSApiExecuter sync = new NBSApiExecuter(context, true);
        HashMap<String, String> q = new HashMap<String, String>();
        q.put("op", "downloadcacheCdn");
        q.put("vid", vols.getJSONObject(0).getString("vid"));
        q.put("bid", "1001");
        q.put("oid", "1");
        q.put("tk", token);
        NBSApiExecuter.Result r = sync.executeSync("book", q, null);
        String url = URLHelper.getBookDownloadCdnUrl(r);
        NBSApiExecuter.Result text = sync.getSynResultNew(url, null, null);
        assertTrue(text.isOK());
        assertTrue(new String((byte[]) text.result, "UTF-8").contains("细雨正落在竹林里"));

        // a paid chapter (book 1002, chapter 2) answers unpaid: no address
        q.put("vid", "100202");
        assertNull(URLHelper.getBookDownloadCdnUrl(sync.executeSync("book", q, null)));
    }
}
