package com.torsaza.framework.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.AppManager;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The start flow (splash, then the home with the shelf), the shelf's jobs, the user centre and quitting. */
@RunWith(RobolectricTestRunner.class)
public class Home2ActivityTest {

    private BookServer server;
    private int splashResult;

    @Before
    public void setUp() throws Exception {
        // statics survive between tests in one JVM
        ApplicationInfo.exitTime = -1;
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        ApplicationInfo.history = null;
        ApplicationInfo.cloudHistory = null;
        ApplicationInfo.setting = null;
        AppManager.getInstance().setUserInfo(null);
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As StartProgram: the home, its splash run to its end, the result handed back. */
    private Home2Activity startHome(Intent intent) throws Exception {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class, intent).setup().get();
        ShadowActivity.IntentForResult splash = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Splash2Activity.class.getName(), splash.intent.getComponent().getClassName());
        Activity splashActivity = Robolectric.buildActivity(Splash2Activity.class, splash.intent).setup().get();
        for (int i = 0; i < 150 && !splashActivity.isFinishing(); i++)
            idle(100);
        assertTrue(splashActivity.isFinishing());
        splashResult = shadowOf(splashActivity).getResultCode();
        shadowOf(home).receiveResult(splash.intent, splashResult, shadowOf(splashActivity).getResultIntent());
        for (int i = 0; i < 20; i++)
            idle(100);
        return home;
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(20);
    }

    private static File book(String name, String text) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "books");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("GBK"));
        out.close();
        return f;
    }

    private static void addBooks(File... books) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (File f : books)
            UIFactory.addToShelf(a, f.getAbsolutePath());
    }

    @Test
    public void startRunsTheSplashLoginThenShowsTheEmptyShelfWithAddMoreBooks() throws Exception {
        Home2Activity home = startHome(null);
        assertNotEquals(1000, splashResult);
        assertTrue(ApplicationInfo.nbsApi.getUserName() != null);
        assertFalse(home.isFinishing());
        View empty = home.findViewById(R.id.llyt_empty_bookshelf);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_shelfview).getVisibility());
        home.findViewById(R.id.btn_add_more_book).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        assertNotNull(more.findViewById(R.id.btn_go_book_store));
    }
}
