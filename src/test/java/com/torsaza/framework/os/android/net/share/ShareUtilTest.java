package com.torsaza.framework.os.android.net.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.OneShareUtil;
import com.torsaza.framework.os.android.model.domain.ShareBean;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.view.CreditDialog;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

// Sharing a book for points: the share is built from the server's share config and goes to the share
// stand-in (which reports it not done); the points page shows the server's total.
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    private BookServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StorageService.startService(activity);
        StorageService.initAppRootDir();
        final boolean[] done = new boolean[1];
        ApplicationInfo.nbsApi.userLogin(activity, "reader01", "secret1", new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                done[0] = true;
            }
        }, null);
        idleUntil(done);
        assertTrue(ApplicationInfo.nbsApi.isLogin());
    }

    @After
    public void tearDown() {
        // logged out again for the tests that follow in this JVM
        ApplicationInfo.nbsApi = new NBSApi();
        server.stop();
        StorageService.stopService();
    }

    private static void idleUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void wechatShareIsBuiltWithCoverAndEndsWithStandInAnswer() throws Exception {
        File cover = new File(StorageService.getCoverfDir() + "/山居小记.png");
        cover.delete();
        ShareUtil.getInstance().share(activity, 2, "1001", "山居小记", 1, 0);
        boolean[] toast = new boolean[1];
        for (int i = 0; i < 200 && !toast[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            toast[0] = ShadowToast.getTextOfLatestToast() != null;
        }
        // the cover named in the share config was fetched for the share's thumbnail
        assertTrue(cover.isFile());
        assertEquals(activity.getString(R.string.share_toast_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharePointsAreClaimedAndShownOnThePointsPage() throws Exception {
        ShareBean bean = new ShareBean();
        bean.sharePage = 2;
        ShareUtil.getInstance().sendAddBookMoneyRequest(activity, bean);
        boolean[] toast = new boolean[1];
        for (int i = 0; i < 200 && !toast[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            toast[0] = ShadowToast.getTextOfLatestToast() != null;
        }
        assertEquals("分享成功，获得 5 积分", ShadowToast.getTextOfLatestToast());

        CreditDialog dialog = new CreditDialog(activity);
        dialog.setShareUtil(new ArrayList<OneShareUtil>(), "山居小记", "1001");
        dialog.show();
        TextView total = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_exchange);
        boolean[] shown = new boolean[1];
        for (int i = 0; i < 200 && !shown[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            shown[0] = "5分".equals(total.getText().toString());
        }
        assertEquals("5分", total.getText().toString());
    }
}
