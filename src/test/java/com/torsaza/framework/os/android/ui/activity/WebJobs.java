package com.torsaza.framework.os.android.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.robolectric.RuntimeEnvironment;

// Shared by the web-page job tests: the stand-in server with one logged-in account, and the app state the
// start-up makes (put back afterwards: the statics outlive a test class).
final class WebJobs {

    private static NBSApi oldApi;
    private static ViewerSetting oldSetting;
    private static ReadHistory oldHistory;
    private static ReadHistory oldCloud;

    static BookServer startServerAndLogin() throws Exception {
        BookServer server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        oldApi = ApplicationInfo.nbsApi;
        oldSetting = ApplicationInfo.setting;
        oldHistory = ApplicationInfo.history;
        oldCloud = ApplicationInfo.cloudHistory;
        ApplicationInfo.nbsApi = new NBSApi();
        NBSLoginInfo info = new NBSLoginInfo();
        info.token = server.loginToken("reader01");
        info.userName = "reader01";
        info.isDeviceLoginMode = false;
        ApplicationInfo.nbsApi.setLoginInfo(info);
        // as the start-up does (Splash2Activity): storage, settings, the local and cloud shelves
        ApplicationInfo.startService(RuntimeEnvironment.getApplication());
        ApplicationInfo.loadConfig(RuntimeEnvironment.getApplication());
        ApplicationInfo.loadHistory(RuntimeEnvironment.getApplication());
        ApplicationInfo.loadCloud(RuntimeEnvironment.getApplication(), "reader01");
        return server;
    }

    static void stop(BookServer server) {
        ApplicationInfo.nbsApi = oldApi;
        ApplicationInfo.setting = oldSetting;
        ApplicationInfo.history = oldHistory;
        ApplicationInfo.cloudHistory = oldCloud;
        StorageService.stopService();
        server.stop();
    }

    // lets the request threads answer and the main looper run their callbacks
    static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
