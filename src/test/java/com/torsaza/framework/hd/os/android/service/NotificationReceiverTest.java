package com.torsaza.framework.hd.os.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.ui.activity.OnlineUpdateActivity;
import com.torsaza.framework.os.android.util.OnlineUpdateVerionManager;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private BookServer server;
    private ViewerSetting before;

    @Before
    public void setUp() throws Exception {
        before = ApplicationInfo.setting;
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
    }

    @After
    public void tearDown() {
        server.stop();
        ApplicationInfo.setting = before;
        OnlineUpdateVerionManager.getInstance().trigger_download_entry = 0;
        OnlineUpdateVerionManager.getInstance().verInfo = null;
    }

    private static Intent settleAndTakeStarted(Application app) throws Exception {
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theUpdateBroadcastChecksAtMostOnceADayUnlessForced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo.setting = new ViewerSetting();
        ApplicationInfo.setting.updateSetting.lastUpdateTime = System.currentTimeMillis() - 60 * 1000;
        NotificationReceiver receiver = new NotificationReceiver();

        receiver.onReceive(app, new Intent("check_update"));
        assertNull(settleAndTakeStarted(app));

        receiver.onReceive(app, new Intent("check_update").putExtra("CHECK_FREQUENCY", false));
        Intent offer = settleAndTakeStarted(app);
        assertEquals(OnlineUpdateActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(1, OnlineUpdateVerionManager.getInstance().trigger_download_entry);
    }
}
