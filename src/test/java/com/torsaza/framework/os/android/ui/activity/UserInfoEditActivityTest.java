package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaza.framework.hd.os.android.ui.activity.UserOSActivityTest.until;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.main.TorsaZaAppTest;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.os.android.ui.uicontrols.fragment.UserCenterPage;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

/** The profile screen opened from the user centre: nickname, sex, avatar, binding a mobile, logging out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    private BookServer server;
    private UserCenterPage centre;
    private UserInfoEditActivity edit;

    @Before
    public void setUp() throws Exception {
        ApplicationInfo.exitTime = -1;
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        AppManager.getInstance().setUserInfo(null);
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StorageService.startService(RuntimeEnvironment.getApplication());
        // logged in as the login page does it; the user centre shows the user, its head opens the profile
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new UserLogingRegisterManager(home).doManualLogin("reader01", "secret1", null);
        assertTrue(until(() -> AppManager.getInstance().getUserInfo() != null));
        centre = new UserCenterPage(home);
        home.setContentView(centre);
        centre.refreshData();
        centre.findViewById(R.id.user_head_logo).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        edit = Robolectric.buildActivity(UserInfoEditActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static EditText input(Activity a, int n) {
        ViewGroup form = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText && n-- == 0) {
                return (EditText) form.getChildAt(i);
            }
        }
        return null;
    }

    private static void click(Activity a, String text) throws Exception {
        ViewGroup form = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private String text(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nicknameSexAndAvatarAreSavedAndShownInTheUserCentre() throws Exception {
        assertEquals("reader01", text(R.id.tv_account));
        edit.findViewById(R.id.rlyt_modifyNickName).performClick();
        ShadowActivity.IntentForResult nick = shadowOf(edit).getNextStartedActivityForResult();
        Activity modify = Robolectric.buildActivity(UserInfoModifyActivity.class, nick.intent).setup().get();
        input(modify, 0).setText("小读者");
        click(modify, "保存");
        assertTrue(until(() -> modify.isFinishing()));
        shadowOf(edit).receiveResult(nick.intent, shadowOf(modify).getResultCode(), null);
        assertEquals("小读者", text(R.id.tv_nickName));

        edit.findViewById(R.id.rlyt_modifySex).performClick();
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(sex).clickOnItem(1);
        // the label at once, then the wait box until the server has it
        assertTrue(until(() -> "女".equals(text(R.id.tv_sex)) && !ShadowDialog.getLatestDialog().isShowing()));

        edit.findViewById(R.id.rlyt_modifyHead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // the app folder, where the cropped head is kept (a fresh process makes it at the first login)
        new File(StorageService.getAppRootDir()).mkdirs();
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(until(() -> ShadowToast.showedToast("头像修改成功")));

        // back in the user centre
        centre.refreshData();
        assertTrue(until(() -> AppManager.getInstance().getUserInfo().avatar.endsWith("/icon/reader01.jpg")));
        assertEquals("小读者", ((TextView) centre.findViewById(R.id.user_name)).getText().toString());
        assertEquals("w", AppManager.getInstance().getUserInfo().sex);
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(AppManager.getInstance().getUserInfo().avatar).openStream());
        int pixel = uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryCropIsKeptApartFromThePickedPhotoAndUploaded() throws Exception {
        edit.findViewById(R.id.rlyt_modifyHead).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // the crop app writes its picture to the given file, not over the picked photo, and returns no data
        Uri out = crop.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("file", out.getScheme());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(out.getPath()));
        new File(StorageService.getAppRootDir()).mkdirs();
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(until(() -> ShadowToast.showedToast("头像修改成功")));
        centre.refreshData();
        assertTrue(until(() -> AppManager.getInstance().getUserInfo().avatar.endsWith("/icon/reader01.jpg")));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(AppManager.getInstance().getUserInfo().avatar).openStream());
        assertTrue(Color.red(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2)) > 200);
    }

    @Test
    public void theEditIconBesideTheNameOpensTheProfileToo() throws Exception {
        View icon = centre.findViewById(R.id.user_name_edit);
        assertTrue(icon.isShown());
        icon.performClick();
        Intent next = shadowOf((Activity) centre.getContext()).getNextStartedActivity();
        assertEquals(UserInfoEditActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFirstStartsGirlRoleShowsAsFemaleInTheProfile() throws Exception {
        RoleActivity role = Robolectric.buildActivity(RoleActivity.class).setup().get();
        TorsaZaAppTest.find(role.findViewById(R.id.user_layout), "女生").performClick();
        assertTrue(until(() -> RoleActivity.loadUserData(role).uploaded));
        centre.refreshData();
        assertTrue(until(() -> !"m".equals(AppManager.getInstance().getUserInfo().sex)));
        Activity profile = Robolectric.buildActivity(UserInfoEditActivity.class, edit.getIntent()).setup().get();
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
    }

    @Test
    public void bindMobileWithTheSmsCodeAndThePassword() throws Exception {
        assertEquals("用于密码找回", text(R.id.tv_phone));
        edit.findViewById(R.id.rlyt_bindPhoneLayout).performClick();
        ShadowActivity.IntentForResult bindIntent = shadowOf(edit).getNextStartedActivityForResult();
        Activity bind = Robolectric.buildActivity(UserBindPhoneActivity.class, bindIntent.intent).setup().get();
        input(bind, 0).setText("13900139000");
        click(bind, "获取验证码");
        assertTrue(until(() -> server.lastSmsCode != null));
        input(bind, 1).setText(server.lastSmsCode);
        input(bind, 2).setText("wrong1");
        click(bind, "绑定");
        assertTrue(until(() -> ShadowToast.showedToast("密码错误")));
        assertFalse(bind.isFinishing());

        input(bind, 2).setText("secret1");
        click(bind, "绑定");
        assertTrue(until(() -> bind.isFinishing()));
        shadowOf(edit).receiveResult(bindIntent.intent, shadowOf(bind).getResultCode(), null);
        assertEquals("139****9000", text(R.id.tv_phone));
        assertFalse(edit.findViewById(R.id.rlyt_bindPhoneLayout).isEnabled());
        centre.refreshData();
        assertTrue(until(() -> "13900139000".equals(AppManager.getInstance().getUserInfo().mobile)));
    }

    @Test
    public void logoutOpensTheLoginGuide() throws Exception {
        edit.findViewById(R.id.btn_login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> edit.isFinishing()));
        assertEquals(UserGuideLoginActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApplicationInfo.nbsApi.isLogin());
        assertNull(StorageService.instance().loadNBSLoginInfo());
    }
}
