package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaza.framework.hd.os.android.ui.activity.UserOSActivityTest.until;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The login guide (opened after logging out): register with a mobile and its SMS code; QQ/WeChat/Weibo. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideLoginActivityTest {

    private BookServer server;
    private UserGuideLoginActivity guide;

    @Before
    public void setUp() throws Exception {
        ApplicationInfo.exitTime = -1;
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        StorageService.startService(RuntimeEnvironment.getApplication());
        guide = Robolectric.buildActivity(UserGuideLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the n-th input box / the button with this text
    private EditText input(int n) {
        ViewGroup root = (ViewGroup) guide.findViewById(android.R.id.content);
        ViewGroup form = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText && n-- == 0) {
                return (EditText) form.getChildAt(i);
            }
        }
        return null;
    }

    private void click(String text) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        guide.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void registerWithMobileAndSmsCodeRefusesAWrongCode() throws Exception {
        input(0).setText("13800138000");
        click("获取验证码");
        assertTrue(until(() -> ShadowToast.showedToast("验证码已发送")));
        String code = server.lastSmsCode;

        input(1).setText(code.equals("000000") ? "111111" : "000000");
        input(2).setText("mobpass1");
        click("注册并登录");
        assertTrue(until(() -> ShadowToast.showedToast("验证码错误")));
        assertFalse(ApplicationInfo.nbsApi.isAccountLogin());

        input(1).setText(code);
        click("注册并登录");
        assertTrue(until(() -> guide.isFinishing()));
        assertTrue(ApplicationInfo.nbsApi.isAccountLogin());
        assertEquals("13800138000", ApplicationInfo.nbsApi.getUserName());
    }

    @Test
    public void qqWeChatAndWeiboLoginRunTheErrorPath() throws Exception {
        String[] buttons = {"QQ", "微信", "微博"};
        String[] missing = {"未安装QQ", "未安装微信", "未安装微博"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(until(() -> ShadowToast.showedToast("授权失败，请换一种方式登录")));
            assertTrue(ShadowToast.showedToast(missing[i]));
            ShadowToast.reset();
        }
        assertFalse(ApplicationInfo.nbsApi.isAccountLogin());
        assertFalse(guide.isFinishing());
    }
}
