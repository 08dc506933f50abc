package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/** The splash Home2Activity starts for result: it closes when the login ends, fails or can't run, or on
 *  "closeScreenPage", and answers 1000 (quit) only when the user backs out. */
@RunWith(RobolectricTestRunner.class)
public class Splash2ActivityTest {

    private ServerSocket silent;
    private Socket held;

    @Before
    public void setUp() {
        ApplicationInfo.exitTime = -1;
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        ApplicationInfo.setting = null;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2d8c1e9a7b3c40");
    }

    @After
    public void tearDown() throws Exception {
        if (held != null) held.close();
        if (silent != null) silent.close();
    }

    /** A server on 127.0.0.1 that takes the login request and never answers: the login keeps running. */
    private void pointAtSilentServer() throws Exception {
        silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            @Override
            public void run() {
                try {
                    held = silent.accept();
                } catch (Exception e) {
                }
            }
        }.start();
        String base = "http://127.0.0.1:" + silent.getLocalPort() + "/";
        NBSConstant.URL_WEBSITE = base + "v1/";
        NBSConstant.URL_WEBSITE_V3 = base + "v3/";
    }

    private Splash2Activity runSplash(long ms) throws Exception {
        Splash2Activity splash = Robolectric.buildActivity(Splash2Activity.class).setup().get();
        for (long t = 0; t < ms && !splash.isFinishing(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return splash;
    }

    @Test
    public void backingOutWhileTheLoginRunsAnswersQuitAndCloseScreenPageClosesWithoutIt() throws Exception {
        pointAtSilentServer();
        Splash2Activity splash = runSplash(6000);
        assertFalse(splash.isFinishing());
        assertTrue(ApplicationInfo.nbsApi.loginIsCalling());
        Thread.sleep(5600); // the splash takes Back only 5.5 s (wall clock) after it opened
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        assertEquals(1000, shadowOf(splash).getResultCode());

        Splash2Activity second = runSplash(1000);
        assertFalse(second.isFinishing());
        EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "closeScreenPage");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertNotEquals(1000, shadowOf(second).getResultCode());
    }

    @Test
    public void aFailedLoginOrNoNetworkClosesTheSplash() throws Exception {
        BookServer server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        NBSLoginInfo login = new NBSLoginInfo();
        login.userName = "reader01";
        login.password = "wrong-pw";
        StorageService.startService(RuntimeEnvironment.getApplication()).saveNBSLoginInfo(login);
        Splash2Activity splash = runSplash(5000);
        server.stop();
        assertTrue(splash.isFinishing());
        assertEquals(null, ApplicationInfo.nbsApi.getToken());
        assertNotEquals(1000, shadowOf(splash).getResultCode());

        pointAtSilentServer(); // would keep a login running, but with no network none starts
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ApplicationInfo.nbsApi = new NBSApi();
        splash = runSplash(5000);
        assertTrue(splash.isFinishing());
        assertNotEquals(1000, shadowOf(splash).getResultCode());
    }
}
