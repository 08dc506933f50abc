package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The user screen's login and change-password pages, and the login kept at the next start. */
@RunWith(RobolectricTestRunner.class)
public class UserOSActivityTest {

    private BookServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        ApplicationInfo.exitTime = -1;
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        AppManager.getInstance().setUserInfo(null);
        app = RuntimeEnvironment.getApplication();
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        StorageService.startService(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // runs the main looper until the condition holds (replies come from the server's thread)
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return condition.getAsBoolean();
    }

    private static Activity page(int pageId) {
        return Robolectric.buildActivity(UserOSActivity.class, UserOSActivity.getPageIntent(
                RuntimeEnvironment.getApplication(), pageId)).setup().get();
    }

    private static void login(Activity a, String name, String password) throws Exception {
        ((EditText) a.findViewById(R.id.et_account_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    private static void loggedIn() throws Exception {
        Activity a = page(0);
        login(a, "reader01", "secret1");
        assertTrue(until(() -> a.isFinishing()));
    }

    @Test
    public void loginChecksTheFieldsShowsTheServersErrorAndLogsIn() throws Exception {
        Activity a = page(0);
        login(a, "", "");
        assertEquals(app.getString(R.string.user_name_too_short), ShadowToast.getTextOfLatestToast());

        login(a, "reader01", "wrong1");
        assertTrue(until(() -> ShadowToast.showedToast("用户名或密码错误")));
        assertFalse(ApplicationInfo.nbsApi.isAccountLogin());

        login(a, "reader01", "secret1");
        assertTrue(until(() -> a.isFinishing()));
        assertTrue(ApplicationInfo.nbsApi.isAccountLogin());
        assertEquals("reader01", ApplicationInfo.nbsApi.getUserName());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        loggedIn();
        Activity a = page(2);
        ((EditText) a.findViewById(R.id.et_current_password)).setText("secret1");
        ((EditText) a.findViewById(R.id.et_new_password)).setText("newpass2");
        a.findViewById(R.id.btn_change_password_ok).performClick();
        assertTrue(until(() -> a.isFinishing()));
        assertTrue(ShadowToast.showedToast("密码修改成功"));

        ApplicationInfo.nbsApi = new NBSApi();
        login(page(0), "reader01", "secret1");
        assertTrue(until(() -> ShadowToast.showedToast("用户名或密码错误")));
        login(page(0), "reader01", "newpass2");
        assertTrue(until(() -> ApplicationInfo.nbsApi.isAccountLogin()));
    }

    @Test
    public void aForgottenPasswordComesBySmsToTheBoundMobileAndLogsIn() throws Exception {
        loggedIn();
        ApplicationInfo.nbsApi.getSMSCode(app, "2", "13800138000", "", null);
        assertTrue(until(() -> server.lastSmsCode != null));
        final boolean[] bound = {false};
        ApplicationInfo.nbsApi.bindMobile(app, "13800138000", "secret1", server.lastSmsCode, new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                bound[0] = true;
            }
        });
        assertTrue(until(() -> bound[0]));

        ApplicationInfo.nbsApi = new NBSApi();
        Activity a = page(0);
        ((EditText) a.findViewById(R.id.et_account_name)).setText("reader01");
        assertTrue(a.findViewById(R.id.tv_forget_password).isShown());
        a.findViewById(R.id.tv_forget_password).performClick();
        assertTrue(until(() -> ShadowToast.showedToast("密码已发送到 138****8000")));
        login(a, "reader01", server.lastSmsCode);
        assertTrue(until(() -> a.isFinishing()));
        assertTrue(ApplicationInfo.nbsApi.isAccountLogin());
    }

    @Test
    public void accountBeingCancelledAsksAndKeepLogsInAgain() throws Exception {
        loggedIn();
        final boolean[] cancelled = {false};
        ApplicationInfo.nbsApi.cancelAccount(app, new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(until(() -> cancelled[0]));

        ApplicationInfo.nbsApi = new NBSApi();
        login(page(0), "reader01", "secret1");
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_logout_prompt_title) != null));
        assertFalse(ApplicationInfo.nbsApi.isAccountLogin());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("账号正在注销中，请选择其他方式登录~",
                ((TextView) dialog.findViewById(R.id.tv_logout_prompt_title)).getText().toString());

        dialog.findViewById(R.id.btn_logout_prompt_login).performClick();
        assertTrue(until(() -> ApplicationInfo.nbsApi.isAccountLogin()));
        assertEquals(1, SharedPreferenceUtils.getIntegerSP(app, "recover_login_data", "recover_login_data_key", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginIsKeptByTheAutoLoginAtTheNextStart() throws Exception {
        loggedIn();
        // the next start: a fresh process state, the login stored on the device
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        ShadowActivity.IntentForResult splash = shadowOf(home).getNextStartedActivityForResult();
        Activity splashActivity = Robolectric.buildActivity(Splash2Activity.class, splash.intent).setup().get();
        assertTrue(until(() -> splashActivity.isFinishing()));

        assertTrue(ApplicationInfo.nbsApi.isAccountLogin());
        assertEquals("reader01", ApplicationInfo.nbsApi.getUserName());
    }
}
