package com.torsaza.framework.hd.os.android.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torsaza.framework.hd.core.storage.CacheDirectory;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.KeyConfigManager;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ListDataModel;
import com.torsaza.framework.os.android.ui.uicontrols.fragment.AllBookShelfRefactor;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.net.util.ReaderCallback;
import com.torsaza.framework.hd.os.android.service.ApkSearchService;
import com.torsaza.framework.hd.os.android.ui.activity.BookshelfHelper;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleInfo;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.umeng.message.PushAgent;

import java.util.Locale;

public class ApplicationInfo extends Application {

    public static Context appContext = null;

    public static SyncUtil updateChecker = null;

    public static ViewerSetting setting = null;
    public static ReadHistory currentBook = null;
    public static String selectedBook = null;
    public static AllBookShelfRefactor nbookShelfPage = null;

    public static boolean initialized = false;

    // 书架列表的数据模型（书架页刷新时发布）、下载进度的处理者、皮肤（未设置时为 null）
    public static ListDataModel listModel = null;
    public static Handler mprogressHandler = null;
    public static SkinManager skinManager = null;

    public static long exitTime = -1;
    public static boolean exitToDesktop = false;
    public static boolean loadingBookstore = false;
    public static boolean loadingUserPage = false;
    public static boolean EndPageFlag = false;
    public static String appVersion = "5.9";

    public static boolean loginPending = false;

    public static boolean exitPending = false;

    static Runnable splashRunnable = null;
    private static Handler handler = null;

    // 手机版各处共用：版本名、书城接口、阅读历史与云书架历史
    public static String version = appVersion;
    public static NBSApi nbsApi = new NBSApi();
    public static ReadHistory history = null;
    public static ReadHistory cloudHistory = null;
    // 阅读器打开目录页时交给目录页的当前文档；临时在线阅读（批量购买模式）标志
    public static com.torsaza.framework.model.viewer.IDocument doc = null;
    public static boolean tempOnlineState = false;
    // 阅读器：在读的书（在线书的 id，本地书为 -1）、阅读界面、在线书打不开的原因、阅读提示
    public static long readBookId = -1;
    public static long inReadBookId = -1;
    public static com.torsaza.framework.os.android.ui.main.TorsaZaApp torsazaApp = null;
    public static com.torsaza.framework.os.android.net.util.OpenFailedReason openFailedReason = null;
    public static com.torsaza.framework.os.android.ui.main.ReaderTips tips = null;

    // 本地库中一本在线书从 start 起 count 章的章节列表
    public static com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet loadVolums(Context context, String bookId,
            String userName, int start, int count) {
        return StorageService.instance().findBookVolums(context, bookId, userName, start, count);
    }

    // 书籍在云书架上记录的章节总数；没有记录时为 -1
    public static int getBookVct(long netBookId) {
        BookNetMark mark = StorageService.instance().getBookNetMark(nbsApi.getUserName(), netBookId);
        return mark != null && StringUtil.isNumeric(mark.vct) ? Integer.parseInt(mark.vct) : -1;
    }

    // 已登录书城时为 true；未登录时在有网络且没有登录请求进行中时发起自动登录
    public static boolean logined(Context context) {
        if (nbsApi == null) {
            nbsApi = new NBSApi();
        }
        if (nbsApi.isLogin()) {
            return true;
        }
        if (!AndroidHardware.networkIsAvailable(context)) {
            youNeedToOpenNet(context);
        } else if (!nbsApi.loginIsCalling()) {
            nbsApi.autoLogin(context, null, null);
        }
        return false;
    }

    public static void youNeedToOpenNet(Context context) {
        ToastHelper.show(context, "网络不可用，请先打开网络");
    }

    public static void reset() {
        StorageService.stopService();
        history = null;
        cloudHistory = null;

        nbookShelfPage = null;
        appContext = null;

    }

    public static void scheduleSplash(Activity activity) {
        if (setting != null) {
            boolean splash = setting.globSetting.startupIsFullScreen;

            if (splashRunnable == null && splash) {
                splashRunnable = new SplashRunnable(activity);
                handler = new Handler();
                handler.postDelayed(splashRunnable, 3000);
            }
        }
    }

    public static void applyWindowSettings(Activity activity, int windowAnimations) {
        if (setting != null) {
            if (setting.globSetting.screenLight >= 0) {
                AndroidHardware.setActivityBrightness(activity, setting.globSetting.screenLight);
            }
            AndroidHardware.setActivityOrientation(activity, setting.globSetting.screenMode);
            if (setting.globSetting.showSysCaptionBar) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (windowAnimations != 0) {
            activity.getWindow().setWindowAnimations(windowAnimations);
        }
    }

    public static void cancelSplash() {
        if (splashRunnable != null) {
            handler.removeCallbacks(splashRunnable);
            splashRunnable = null;
        }
    }

    public static boolean checkLogin(Context context) {
        boolean loginOk = false;
        boolean checkLogin = AndroidHardware.networkIsAvailable(context);
        if (checkLogin) {
            if (nbsApi == null) {
                nbsApi = new NBSApi();
            }

            if (nbsApi.isLogin()) {
                loginOk = true;
            } else if (!nbsApi.loginIsCalling()) {
                WaitDialog progress = new WaitDialog(
                        context, true);
                progress.setMessage(context.getString(com.torsaza.framework.hd.R.string.please_wait));
                progress.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND
                                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                progress.setCancelable(true);
                progress.show();
                LoginDialogCallback listener = new LoginDialogCallback(progress, context);
                nbsApi.autoLogin(context, null, listener);
            }
        }

        return loginOk;
    }

    public static void showUpdateDialog(Context context) {
        BookshelfHelper.showConfirm((Activity) context, 0, 2131296534, new UpdateConfirmListener(context), new UpdateCancelListener());
    }

    public static void clearWebCacheOnUpgrade(Context context) {
        String curVersion = nbsApi.getBookStoreVersion();
        if (!StringUtil.isEmpty(curVersion)) {
            float curVerionVal = 1.0f;
            try {
                curVerionVal = Float.parseFloat(curVersion);
            } catch (Exception e) {
            }

            float store = StorageService.readBookStoreSetting(
                    context, "store_version", 1.0f);
            if (store != curVerionVal) {
                boolean needCleared = true;
                try {
                    WebView web = new WebView(context);
                    if (web != null) {
                        web.clearCache(true);
                    }
                } catch (Exception e) {
                    needCleared = false;
                } catch (Error e) {
                    needCleared = false;
                }

                if (needCleared) {
                    StorageService.writeBookStoreSetting(
                            context, "store_version", curVerionVal);
                }
            }
        }
    }

    public static void showExitDialog(Context context) {
        BookshelfHelper.showConfirm((Activity) context, 0, 2131296535, new ExitConfirmListener(context), new ExitCancelListener());
    }

    public static void initialize(Context context, ReaderCallback callback) {
        appVersion = getVersionName(context);
        version = appVersion;

        if (nbsApi == null) {
            nbsApi = new NBSApi();
        }

        startService(context);
        loadConfig(context);
        loadHistory(context);
        KeyConfigManager.setInstance(StorageService.instance().loadKeyConfig());

        if (AndroidHardware.networkIsAvailable(context)) {
            nbsApi.getOnlineConfig(context);
            new UserLogingRegisterManager((Activity) context).doAutoLogin();
            if (callback != null) {
                callback.onDataReady();
            }
        } else {
            NBSLoginInfo lastLogin = StorageService.instance().loadNBSLoginInfo();
            if (lastLogin != null) {
                nbsApi.setLoginInfo(lastLogin);
                loadCloud(context, lastLogin.userName);
            }
            if (callback != null) {
                callback.onDataReady();
            }
        }

        CacheDirectory.root = StorageService.getCacheDir();
        if (!CacheDirectory.isUsable(CacheDirectory.root)) {
            CacheDirectory.root = context.getDir("Cache",
                    Context.MODE_PRIVATE).getAbsolutePath();
        }
        CacheDirectory.root += "/";

        appContext = context.getApplicationContext();

    }

    public static void startUpdateCheck(Context context, SyncUtil.OnSyscRefresh callback) {
        updateChecker = SyncUtil.getInstance();
        updateChecker.setOnRefreshListener(callback);
    }

    public static void loadSelectedBook(Context context, String bookName) {
        StorageService user = StorageService.instance();
        if (user != null) {
            selectedBook = bookName != null ? bookName : user.loadLastReadFile();
        }
    }

    public static void syncBookShelf(Context context, boolean prompt, boolean autoCreateDefaultShelf) {
        String username = null;
        if (nbsApi != null) {
            username = nbsApi.getUserName();
        }

        if (!StringUtil.isEmpty(username)) {
            if (nbookShelfPage != null) {
                nbookShelfPage.refresh();
            }

            boolean syncBookList = AndroidHardware.networkIsAvailable(context);
            if (updateChecker != null && syncBookList) {
                updateChecker.sync(context, username, prompt, autoCreateDefaultShelf);
            }

            clearWebCacheOnUpgrade(context);

            if (!ApkSearchService.hasSubmittedYqm(context)) {
                context.startService(new Intent(context, ApkSearchService.class));
            }

            RoleInfo role = RoleActivity.loadUserData(context);
            if (role.uploaded || !StringUtil.isEmpty(role.channel)) {
                RoleActivity.syncUser(context, role, null);
            }
        }
    }

    public static void restoreState(ViewerSetting book) {
        if (book != null) {
            setting = book;
        }
    }

    public static void applyDisplayMode(boolean nightMode, boolean recreate,Context context) {
        if (recreate || setting != null) {
            if (setting == null) {
                loadConfig(context);
            }
            boolean onCreateView = recreate;

            if (nbookShelfPage != null && recreate) {
                nbookShelfPage.refresh();
            }

            setting.globSetting.readingFontMode = nightMode ? 1 : 0;
        }
    }

    public static void writeConfig(Context context) {
        StorageService user = StorageService.startService(context);
        if (user != null) {
            user.saveSetting(setting);
        }
    }

    public static void saveConfig() {
        if (setting != null && StorageService.instance() != null) {
            StorageService.instance().saveSetting(setting);
        }
    }

    public static void refreshCurrentBook(Context context) {
        StorageService user = StorageService.startService(context);
        if (user != null) {
            currentBook = user.loadReadHistory();
        }
    }

    public static void reloadBookState() {
        StorageService appConfig = StorageService.instance();
        if (appConfig != null) {
            appConfig.loadSetting(setting);
            currentBook = appConfig.loadReadHistory();
        }
    }

    public static void restoreAppData(Context context) throws Exception {

        saveConfig();

        Thread.sleep(2000);

        StorageService.restore(context);

        StorageService.stopService();

        Thread.sleep(1000);

        StorageService.startService(context);
        StorageService appConfig = StorageService.instance();
        if (appConfig != null) {
            appConfig.loadSetting(setting);
            currentBook = appConfig.loadReadHistory();
        }
    }

    // ---- 手机版调用的成员 ----

    public static void applyConfig(Activity activity) {
        startService(activity);
        if (setting == null) {
            loadConfig(activity);
        }
    }

    public static void startService(Context context) {
        StorageService.startService(context);
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void stopService() {
        StorageService.stopService();
    }

    public static void loadConfig(Context context) {
        if (setting == null) {
            setting = new ViewerSetting();
            setting.setDefault(context.getResources().getDisplayMetrics().density);
        }
        if (StorageService.instance() != null) {
            StorageService.instance().loadSetting(setting);
        }
    }

    public static void syncSetting(com.torsaza.framework.model.viewer.KJViewer viewer) {
        if (viewer != null && viewer.setting != null) {
            setting = viewer.setting;
        }
    }

    public static void saveSetting() {
        saveConfig();
    }

    public static void loadHistory(Context context) {
        startService(context);
        history = StorageService.instance().loadReadHistory();
    }

    public static void loadCloud(Context context, String userName) {
        startService(context);
        cloudHistory = StorageService.instance().loadCloudReadHistory(userName);
    }

    public static void clearDB() {
        if (StorageService.instance() != null) {
            StorageService.instance().clearDB();
        }
        if (history != null) {
            history.clear();
        }
        if (cloudHistory != null) {
            cloudHistory.clear();
        }
    }

    public static void setHandler(Handler progressHandler) {
        mprogressHandler = progressHandler;
    }

    // 夜间模式时为 true
    public static boolean getDayOrNeightMode() {
        return setting != null && setting.globSetting.readingFontMode == 1;
    }

    public static void setBrightness() {
        if (setting != null) {
            setting.globSetting.screenLight = -1;
        }
    }

    public static void initActivityEnv(Activity activity, int windowAnimations) {
        if (exitToDesktop) {
            activity.finish();
            return;
        }
        applyWindowSettings(activity, windowAnimations);
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return appVersion;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        pushAgent = PushAgent.getInstance(this);
        PushMessageHandler messageHandler = new PushMessageHandler(this);
        pushAgent.setMessageHandler(messageHandler);

        PushNotificationClickHandler notificationClickHandler2 = new PushNotificationClickHandler(this);
        pushAgent.setNotificationClickHandler(notificationClickHandler2);

    }

    private PushAgent pushAgent;

}
