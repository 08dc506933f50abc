package com.torsaza.framework.hd.os.android.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torsaza.framework.hd.core.common.CacheDirectory;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.core.common.locale.LocaleManager;
import com.torsaza.framework.hd.core.reader.BookEntry;
import com.torsaza.framework.hd.core.reader.ReaderSnapshot;
import com.torsaza.framework.hd.core.reader.RenderArea;
import com.torsaza.framework.hd.core.reader.config.FontRange;
import com.torsaza.framework.hd.core.reader.config.ReaderConfig;
import com.torsaza.framework.hd.core.reader.layout.LayoutMetrics;
import com.torsaza.framework.hd.os.android.model.layout.ShelfMetrics;
import com.torsaza.framework.hd.os.android.model.reading.ReadPosition;
import com.torsaza.framework.hd.os.android.model.reading.ReadingHistory;
import com.torsaza.framework.hd.os.android.net.download.DownloadManager;
import com.torsaza.framework.hd.os.android.net.user.UserAccount;
import com.torsaza.framework.hd.os.android.net.util.AnalyticsUtil;
import com.torsaza.framework.hd.os.android.net.util.ReaderCallback;
import com.torsaza.framework.hd.os.android.service.ApkSearchService;
import com.torsaza.framework.hd.os.android.session.SessionManager;
import com.torsaza.framework.hd.os.android.ui.activity.BookshelfHelper;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleInfo;
import com.torsaza.framework.hd.os.android.ui.main.MainController;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.helper.AppConfig;
import com.torsaza.framework.hd.os.android.ui.page.BookShelfPage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BitmapLoader;
import com.torsaza.framework.hd.os.android.ui.uicontrols.LoadingDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.fragment.ShelfSyncCallback;
import com.torsaza.framework.hd.os.android.util.CacheUtil;
import com.torsaza.framework.hd.os.android.util.StringUtil;
import com.umeng.message.PushAgent;

import java.util.Locale;

public class ApplicationInfo extends Application {

    public static Context appContext = null;

    public static AnalyticsUtil updateChecker = null;
    public static SessionManager sessionManager = null;

    public static ReaderConfig config = new ReaderConfig();
    public static BookEntry currentBook = null;
    public static BookEntry selectedBook = null;
    public static BookShelfPage bookShelfPage = null;

    public static boolean initialized = false;
    public static RenderArea reader = null;

    public static MainController mainController = null;

    public static long lastUpdateTime = -1;
    public static String appVersion = "5.9";

    public static boolean loginPending = false;

    public static boolean exitPending = false;

    static Runnable splashRunnable = null;
    private static Handler handler = null;
    public static UserAccount account;

    // 手机版各处共用：版本名、书城接口、阅读历史与云书架历史
    public static String version = appVersion;
    public static NBSApi nbsApi = null;
    public static ReadHistory history = null;
    public static ReadHistory cloudHistory = null;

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
        CacheUtil.b();
        DownloadManager.b();
        AppConfig.e();
        LocalStore.a();
        ReadingHistory.a();
        BitmapLoader.a();
        BookmarkTouchListener.a();

        bookShelfPage = null;
        appContext = null;
        StartupTasks.c();

    }

    public static void scheduleSplash(Activity activity) {
        if (config != null) {
            boolean splash = config.r.b();

            if (sessionManager != null) {
                if (SessionManager.a(activity, "")) {
                    splash = true;
                }
            }

            if (splashRunnable == null && splash) {
                splashRunnable = new SplashRunnable(activity);
                handler = new Handler();
                handler.postDelayed(splashRunnable, 3000);
            }
        }
    }

    public static void applyWindowSettings(Activity activity, int windowAnimations) {
        if (config != null) {
            if (config.a.c >= 0) {
                ActivityUtil.b(activity, config.a.c);
            }
            ActivityUtil.a(activity, config.a.a);
            if (config.a.i) {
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
        boolean checkLogin = ActivityUtil.g(context);
        if (checkLogin) {
            if (account == null) {
                account = new UserAccount();
            }

            if (account.d()) {
                loginOk = true;
            } else if (!account.c()) {
                LoadingDialog progress = LoadingDialog.a(
                        context, null, context.getText(2131296498));
                progress.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND
                                | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                progress.setCancelable(true);
                LoginDialogCallback listener = new LoginDialogCallback(progress, context);
                account.c(context, listener);
            }
        }

        return loginOk;
    }

    public static void showUpdateDialog(Context context) {
        BookshelfHelper.a((Activity) context, 0, 2131296534, new UpdateConfirmListener(context), new UpdateCancelListener());
    }

    public static void clearWebCacheOnUpgrade(Context context) {
        String curVersion = account.f();
        if (!StringUtil.a(curVersion)) {
            float curVerionVal = 1.0f;
            try {
                curVerionVal = Float.parseFloat(curVersion);
            } catch (Exception e) {
            }

            float store = AppConfig.a(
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
                    AppConfig.b(
                            context, "store_version", curVerionVal);
                }
            }
        }
    }

    public static void showExitDialog(Context context) {
        BookshelfHelper.a((Activity) context, 0, 2131296535, new ExitConfirmListener(context), new ExitCancelListener());
    }

    public static void initialize(Context context, ReaderCallback callback) {
        sessionManager = SessionManager.a(context);
        appVersion = ActivityUtil.c(context);

        BookmarkTouchListener.a(context);

        if (account == null) {
            account = new UserAccount();
        }

        if (mainController == null) {
            mainController = new MainController();
        }
        if (config != null) {
            float density = ActivityUtil.a((Activity) context);
            config.b(density);
            FontRange.b = (int) (40 * density + .5f);
            FontRange.a = (int) (10 * density + .5f);

            LayoutMetrics.a = (int) (16 * density + .5f);
            LayoutMetrics.e = ActivityUtil.g((Activity) context).density;

            ShelfMetrics.h = (int) (4 * density + .5f);

            if (ActivityUtil.a(context)) {
                ShelfMetrics.d = 4;
                ShelfMetrics.e = 8;
            } else {
                ShelfMetrics.d = (int) (3 * density + .5f);
                ShelfMetrics.e = (int) (7 * density + .5f);
            }
        }

        ReadingHistory.a(context);
        LocalStore.a(context);
        AppConfig.a(context);
        DownloadManager.a(context);
        StartupTasks.b();

        if (ActivityUtil.g(context)) {
            LoginCallback loginHandler = new LoginCallback(callback, context);
            account.c(context, loginHandler);
        } else {
            ReadPosition lastPosition = AppConfig.d().s();
            if (lastPosition != null) {
                lastPosition.c = null;
                account.a(lastPosition);
                String user = AppConfig.i(context);
                account.a(user, lastPosition.a);
            }
            if (callback != null) {
                callback.a();
            }
        }

        Locale locale = context.getResources().getConfiguration().locale;
        LocaleManager.a(locale);

        CacheDirectory.a = AppConfig.g(context);
        if (!CacheDirectory.b(CacheDirectory.a)) {
            CacheDirectory.a = context.getDir("Cache",
                    Context.MODE_WORLD_READABLE).getAbsolutePath();
        }
        CacheDirectory.a += "/";

        new Handler().postDelayed(new DelayedStartTask(context), 2000);

        appContext = context.getApplicationContext();

    }

    public static void startUpdateCheck(Context context, ShelfSyncCallback callback) {
        updateChecker = new AnalyticsUtil(context);
        updateChecker.a(new SyncResultListener(callback));
    }

    public static void loadSelectedBook(Context context, String bookName) {
        AppConfig user = AppConfig.a(context);
        if (user != null) {
            selectedBook = user.g(bookName);
        }
    }

    public static void syncBookShelf(Context context, boolean prompt, boolean autoCreateDefaultShelf) {
        String username = null;
        if (account != null) {
            username = account.b();
        }

        if (!StringUtil.a(username)) {
            if (bookShelfPage != null) {
                bookShelfPage.f();
            }

            boolean syncBookList = AppConfig.a(context, true);
            if (updateChecker != null && syncBookList) {
                updateChecker.a(username, prompt, autoCreateDefaultShelf);
            }

            clearWebCacheOnUpgrade(context);

            if (!ApkSearchService.a(context)) {
                context.startService(new Intent(context, ApkSearchService.class));
            }

            RoleInfo role = RoleActivity.a(context);
            if (role.a || !StringUtil.a(role.b)) {
                new RoleSyncThread(context).start();
            }
        }
    }

    public static void restoreState(ReaderSnapshot book) {
        if (book != null) {
            currentBook = book.c;
            config = book.b;
        }
    }

    public static void applyDisplayMode(boolean nightMode, boolean recreate,Context context) {
        if (recreate || mainController != null) {
            if (mainController == null) {
                mainController = new MainController();
            }
            boolean onCreateView = recreate;

            if (bookShelfPage != null && recreate) {
                boolean bookShelfEditing = bookShelfPage.e();

                onCreateView = nightMode ? !bookShelfEditing : bookShelfEditing;
            }

            mainController.a(onCreateView,context);
        }
    }

    public static void writeConfig(Context context) {
        AppConfig user = AppConfig.a(context);
        if (user != null) {
            user.a(config);
        }
    }

    public static void saveConfig() {
        if (config != null && AppConfig.d() != null) {
            AppConfig.d().b(config);
        }
    }

    public static void refreshCurrentBook(Context context) {
        AppConfig user = AppConfig.a(context);
        if (user != null) {
            currentBook = user.b();
        }
    }

    public static void reloadBookState() {
        AppConfig appConfig = AppConfig.d();
        if (appConfig != null) {
            appConfig.l();
            currentBook = appConfig.b();
        }
    }

    public static void restoreAppData(Context context) throws Exception {

        saveConfig();

        Thread.sleep(2000);

        AppConfig.c(context);

        AppConfig.d().p();

        updateChecker.b();
        AppConfig.e();

        Thread.sleep(1000);

        AppConfig.a(context);
        AppConfig appConfig = AppConfig.d();
        if (appConfig != null) {
            appConfig.c(config);
            currentBook = appConfig.b();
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
