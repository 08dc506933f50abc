package com.torsaza.framework.os.android.net.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// A torsaza://com.the9.reader?id=... link (a share or push) starts the program on that book.
@RunWith(RobolectricTestRunner.class)
public class FenTuiBookUtilTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = OnlineJobs.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        OnlineJobs.stop(server);
    }

    @Test
    public void linkOpensThatBookInTheReader() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("torsaza://com.the9.reader?id=1002"));
        // as StartProgram: the home, its splash run to its end, the result handed back
        org.robolectric.android.controller.ActivityController<Home2Activity> c = Robolectric.buildActivity(Home2Activity.class).setup();
        Home2Activity home = c.get();
        ShadowActivity.IntentForResult splash = shadowOf(home).getNextStartedActivityForResult();
        Activity splashActivity = Robolectric.buildActivity(Splash2Activity.class, splash.intent).setup().get();
        for (int i = 0; i < 150 && !splashActivity.isFinishing(); i++)
            OnlineJobs.settle(100);
        shadowOf(home).receiveResult(splash.intent, shadowOf(splashActivity).getResultCode(),
                shadowOf(splashActivity).getResultIntent());
        OnlineJobs.settle(2000);
        // the link arrives while the program runs
        while (shadowOf(home).getNextStartedActivity() != null) ;
        c.newIntent(link);
        OnlineJobs.settle(3000);

        Intent reader = null;
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            if (i.getComponent() != null && TorsaZaApp.class.getName().equals(i.getComponent().getClassName()))
                reader = i;
        }
        assertNotNull(reader);
        TorsaZaApp app = OnlineJobs.reader(reader);
        assertTrue(OnlineJobs.screen(app).contains("老陈提着两只帆布包"));
    }
}
