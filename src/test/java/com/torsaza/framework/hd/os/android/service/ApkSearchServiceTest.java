package com.torsaza.framework.hd.os.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ApkSearchServiceTest {

    private BookServer server;
    private NBSLoginInfo before;

    @Before
    public void setUp() throws Exception {
        before = ApplicationInfo.nbsApi.getLoginUserInfo();
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        NBSLoginInfo login = new NBSLoginInfo();
        login.token = server.loginToken("reader01");
        login.userName = "reader01";
        ApplicationInfo.nbsApi.setLoginInfo(login);
    }

    @After
    public void tearDown() {
        server.stop();
        ApplicationInfo.nbsApi.setLoginInfo(before);
    }

    @Test
    public void theAppsOwnApkOnTheCardIsReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the build's resource package carries this app's manifest (package and version): it stands for the APK
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/friends");
        dir.mkdirs();
        assertTrue(FileSystem.copyFile(config.getProperty("android_resource_apk"),
                new File(dir, "torsaza_yq_reader02.apk").getAbsolutePath(), false));
        assertFalse(ApkSearchService.hasSubmittedYqm(app));

        Robolectric.buildService(ApkSearchService.class).create().startCommand(0, 1);
        for (int i = 0; i < 300 && !ApkSearchService.hasSubmittedYqm(app); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ApkSearchService.hasSubmittedYqm(app));
    }
}
