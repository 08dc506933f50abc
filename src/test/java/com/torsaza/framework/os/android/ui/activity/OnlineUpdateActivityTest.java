package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.util.OnlineUpdateVerionManager;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineUpdateActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = WebJobs.startServerAndLogin();
        OnlineUpdateVerionManager.getInstance().trigger_download_entry = 0;
        OnlineUpdateVerionManager.getInstance().verInfo = null;
    }

    @After
    public void tearDown() {
        WebJobs.stop(server);
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        OnlineUpdateActivity activity = Robolectric.buildActivity(OnlineUpdateActivity.class).setup().get();
        WebJobs.settle(1500);
        assertEquals("检测到新版本1.1", ((TextView) activity.findViewById(R.id.update_app_name)).getText().toString());

        activity.findViewById(R.id.update).performClick();
        WebJobs.settle(2000);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateTappedOfflineStartsNoDownload() throws Exception {
        OnlineUpdateActivity activity = Robolectric.buildActivity(OnlineUpdateActivity.class).setup().get();
        WebJobs.settle(1500);
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        android.view.View update = activity.findViewById(R.id.update);
        assertTrue(update.isShown());
        update.performClick();
        WebJobs.settle(1500);
        assertEquals("网络不可用，请先打开网络", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isEnabled());
    }

    @Test
    public void noNewerVersionIsTold() throws Exception {
        server.setUpdateVersion(1);
        Robolectric.buildActivity(OnlineUpdateActivity.class).setup();
        WebJobs.settle(1500);
        // the screen tells it 1.5 s after the answer
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
