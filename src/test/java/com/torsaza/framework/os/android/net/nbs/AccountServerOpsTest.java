package com.torsaza.framework.os.android.net.nbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.stubserver.BookServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

// The account ops of the stand-in book server, sent as NBSApi sends them (modules, ops, params).
@RunWith(RobolectricTestRunner.class)
public class AccountServerOpsTest {

    private BookServer server;
    private Context context;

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

    private String login() throws Exception {
        return first(call("system", "op", "login", "lw", "ul", "un", "reader01", "pw", "secret1", "is_recover", "0"), "tk");
    }

    @Test
    public void accountBeingCancelledLogsInOnlyWhenRecovered() throws Exception {
        assertNull(call("user", "op", "canceluser", "tk", login()).error);

        Reply refused = call("system", "op", "login", "lw", "ul", "un", "reader01", "pw", "secret1", "is_recover", "0");
        assertEquals(-2, refused.error.errCode);

        assertNull(call("system", "op", "login", "lw", "ul", "un", "reader01", "pw", "secret1", "is_recover", "1").error);
        assertNull(call("system", "op", "login", "lw", "ul", "un", "reader01", "pw", "secret1", "is_recover", "0").error);
    }

    @Test
    public void bindMobileNeedsAccountPasswordAndSmsCode() throws Exception {
        String token = login();
        call("system", "op", "sendsms", "type", "86", "mob", "13900139000");
        String code = server.lastSmsCode;

        assertEquals(-3, call("system", "op", "bindmob", "tk", token, "mob", "13900139000", "pw", "wrong1", "code", code).error.errCode);
        assertNull(call("system", "op", "bindmob", "tk", token, "mob", "13900139000", "pw", "secret1", "code", code).error);

        Reply info = call("user", "op", "getuserinfo", "tk", token);
        assertEquals("13900139000", first(info, "mob"));
        assertEquals("1", first(info, "bindmob"));
    }
}
