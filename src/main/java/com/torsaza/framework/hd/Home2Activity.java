/*
 * Hosts the app's main screen: a three-page pager (bookshelf, web bookstore, user center) switched
 * by a bottom icon toolbar, plus the start-up, push-message and outside-link handling around it.
 * Creation starts a splash activity for a result; when it returns, a storage permission request
 * leads on to handling any pending launch intent, refreshing the shelf and preloading adverts.
 * Many features reach this activity through tagged events on the simple EventBus, registered in
 * onCreate and unregistered in onDestroy; MAIN subscribers run on the UI thread even when posted
 * from a worker thread. Shared state lives mostly in static fields of ApplicationInfo and
 * AppManager, such as the current page, the exit time and loading flags. Teardown logs out and
 * then ends the process from the logout callback.
 */
package com.torsaza.framework.hd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.torsaza.framework.advert.AdverInfoManager;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.KeyConfigManager;
import com.torsaza.framework.os.android.model.UserAnalyticsService;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEvent;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.FenTuiBookUtil;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.permission.PermissionDialogClickListener;
import com.torsaza.framework.os.android.permission.PermissionUtils;
import com.torsaza.framework.os.android.service.DownLoadAPKService;
import com.torsaza.framework.os.android.service.LogUploadService;
import com.torsaza.framework.os.android.service.sms.KrSmsService;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleInfo;
import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.activity.UserInfoEditActivity;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.BookStorePage;
import com.torsaza.framework.os.android.ui.page.IHomeScreenPage;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.hd.os.android.ui.uicontrols.IconToolbar;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ClickListener;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.uicontrols.fragment.AllBookShelfRefactor;
import com.torsaza.framework.os.android.ui.uicontrols.fragment.UserCenterPage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BaseViewPager;
import android.support.v4.view.PagerAdapter;
import com.torsaza.framework.os.android.ui.uicontrols.widget.PopupSimpleActionBar;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ViewPager;
import com.torsaza.framework.os.android.ui.view.BindPhoneDiaolog;
import com.torsaza.framework.os.android.ui.view.FuliDialog;
import com.torsaza.framework.os.android.ui.view.GDTShowDialog;
import com.torsaza.framework.os.android.ui.view.RoleSelectDialog;
import com.torsaza.framework.os.android.ui.view.ShelfDailyShareDialog;
import com.torsaza.framework.os.android.util.ACache;
import com.torsaza.framework.os.android.util.ActivityStack;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.OnlineUpdateVerionManager;
import com.torsaza.framework.os.android.util.PluginUtil;
import com.torsaza.framework.os.android.util.ReferenceUtils;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.UtilsStyle;
import com.torsaza.framework.sign.SignNewUserDlg;
import com.networkbench.agent.impl.NBSAppAgent;
import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * The page constants double as pager positions and indexes into pages, so they must stay in step
 * with the order createUI fills that array: 0 shelf, 1 bookstore, 2 user center.
 */
@SuppressLint("NewApi")
public class Home2Activity extends Activity {
    private static final int USERCENTER_PAGE = 0x02;
    /**
     * Counts back presses on the shelf page when no settings are loaded; the second press reaches
     * the default back handling.
     */
    private int exitCount;
    private static final int BOOKSTORE_PAGE = 0x01;
    private static final int BOOKSHELF_PAGE = 0x00;
    /**
     * Request code that onActivityResult routes to checkUserPage.
     */
    private static final int EDIT_USER_PAGE = 12345;

    /**
     * 定时（60秒）
     */
    private static final int SMS_TIME = 60 * 1000;
    /**
     * 未注册完成定时（10分钟）
     */
    private static final int UNREGISTER_TIME = 600000;

    private ViewPager viewPager;
    private IconToolbar toolbar;
    /**
     * Filled once in createUI before the adapter is set; the adapter, key handlers and page
     * listener all index it by pager position.
     */
    private View[] pages;
    /**
     * Launch intent kept for delayLoad, which handles it once and then clears it.
     */
    private Intent outIntent;
    private AllBookShelfRefactor bookshelfPage;
    private BookStorePage bookStorePage;
    private UserCenterPage userCenterPage;
    private FuliDialog dialog;
    /**
     * Set when certain child activities return, so the next shelf focus rebuilds the book faces
     * instead of only refocusing.
     */
    private boolean needRefreshFaceBook;
    private static SignNewUserDlg mSignDialog;
    /**
     * Built in initalListener and shared with the shelf page, the benefit dialog, onNewIntent and
     * onResultNotify to move to the bookstore or user center.
     */
    private AllBookShelfRefactor.OnBookStoreListener storeListener;
    private boolean isShowBooklist = false;
    private UserLogingRegisterManager mUserLogingRegisterManager;

    /**
     * Request code for the splash activity started in onCreate; its result drives the permission
     * request and deferred start-up work.
     */
    private  final int SPLASH_ACTIVITY = 77777;


    /**
     * Serves the three prebuilt page views directly: the view itself is the key object, which is
     * why isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds at child index 0 and returns the same view, so destroyItem can remove it by
            // position without any lookup.
            container.addView(pages[position], 0);

            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    };

    /**
     * Holds an intent whose extras carry both "flag" and "url"; it is replayed through
     * checkOutsideLaunch only after the splash returns code 1000 and the permission request
     * succeeds.
     */
    Intent intent2 = null;

    @Override
    protected void onDestroy() {

        // Every step sits in one try that swallows both Error and Exception, so a throw at any
        // step silently skips all steps after it.
        try {
            super.onDestroy();
            // Records the exit moment before logging out; onCreate treats a value other than -1 as
            // an unfinished exit and ends the new process.
            ApplicationInfo.exitTime = System.currentTimeMillis();
            EventBus.getDefault().unregister(this);
            OnlineUpdateVerionManager.getInstance().removeCheckUpdateTask();
            ApplicationInfo.stopService();
            // Reads bookshelfPage with no null check; a null here throws and the catch skips the
            // logout and download cleanup below.
            StorageService.writeShelfStyle(this,bookshelfPage.isList);
            if (bookStorePage != null) {
                ApplicationInfo.loadingBookstore = false;
                ApplicationInfo.loadingUserPage = false;
                if (bookshelfPage.mPreference != null)
                    bookshelfPage.mPreference.write("shelf_welfare_install", false);
                bookStorePage = null;
            }
            // Logout is asynchronous; both outcomes clear the exit time and end the process, so
            // nothing after the callback can count on running.
            ApplicationInfo.nbsApi.logout(this, new NBSApiCallback() {

                @Override
                public void onFinished(Object resultMsg) {
                    ApplicationInfo.exitTime = -1;
                    System.exit(0);
                }

                @Override
                public void onFailed(NBSError nbsError) {
                    ApplicationInfo.exitTime = -1;
                    System.exit(0);
                }
            });
            // A download still running at exit leaves a partial APK, so the file is deleted if it
            // exists and the flag is cleared.
            if (DownLoadAPKService.isDowning()) {
                String apkPath = DownLoadAPKService.getApkSavePath();
                if (apkPath != null && new File(apkPath).exists()) {
                    FileSystem.deleteFile(apkPath);
                }
            }
            DownLoadAPKService.setDowning(false);
            stopService(new Intent(this, KrSmsService.class));
        } catch (Error e) {

        } catch (Exception err) {

        }
    }


    /**
     * Re-applies window and brightness settings each time because other screens may have changed
     * them, then refreshes whichever page is current.
     */
    @Override
    public void onResume() {
        super.onResume();

        setGolbalFullScreeen();
        setGolbalDayMode();
        // Current page 0 is the shelf. The check is deferred with a post on the decor view, and
        // the "onResume" event is sent only when a login token exists; onResumeMAIN receives it.
        if (AppManager.getInstance().currentPage == 0) {
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (ApplicationInfo.nbsApi.getToken() != null) {
                        EventBus.getDefault().post(new BaseEvent(), "onResume");
                    }
                }
            });
        }

        if (AppManager.getInstance().getCurrentPage() == USERCENTER_PAGE) {
            refreshUserCenter();

        }

        checkWapSearchActivity();

        // Flag set elsewhere to ask for a store refresh on return; cleared here so it acts once.
        if (AppManager.getInstance().isNeedReloadUserInfo) {
            if (bookStorePage != null) {
                bookStorePage.refresh(false);
            }
            AppManager.getInstance().isNeedReloadUserInfo = false;
        }
        try {

            // Paired with endAnalyseUser in onPause; a failure only prints the stack trace.
            UserAnalyticsService.beginAnalyseUser(this);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread for the event onResume posts, so the shelf focus logic runs with a
     * token present.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "onResume")
    private void onResumeMAIN(BaseEvent event) {
        bookShelfOnFocus();
    }


    /**
     * Either rebuilds the book faces once (when needRefreshFaceBook was set by a returning child
     * activity, then clears it) or only refocuses the shelf; does nothing if the shelf or its
     * operation object is missing.
     */
    public void bookShelfOnFocus() {
        if (bookshelfPage != null && bookshelfPage.bookShelfOperation != null) {
            if (needRefreshFaceBook == true) {
                bookshelfPage.bookShelfOperation.refreshFaceBook();
                needRefreshFaceBook = false;
            } else {
                bookshelfPage.bookShelfOperation.onFocus();
            }
        }
        checkSignState();


    }

    /**
     * When returning from the search screen the pager goes back to the shelf and the flag is
     * cleared, so this happens once per return.
     */
    private void checkWapSearchActivity() {
        if (AppManager.getInstance().isFromSearchWapActivity) {
            AppManager.getInstance().isFromSearchWapActivity = false;
            if (viewPager != null) {

                viewPager.setCurrentItem(0);
            }

            return;
        }
    }

    private void setGolbalFullScreeen() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Clears only the fullscreen bit and keeps all other window flags; for example flags with
        // fullscreen and keep-screen-on set become keep-screen-on only.
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
    }

    /**
     * Night mode forces brightness 15; otherwise auto brightness is handed back with -1, or the
     * system value is scaled by 100, so a reading of 0.4 becomes 40. The night overlay is updated
     * last.
     */
    private void setGolbalDayMode() {
        if (ApplicationInfo.getDayOrNeightMode()) {
            AndroidHardware.setActivityBrightness(this, 15);
        } else {
            if (AndroidHardware.isAutoBrightness(this)) {
                AndroidHardware.setActivityBrightness(this, -1);
            } else {
                int value = (int) (AndroidHardware.getSystemBrightness(this) * 100);
                AndroidHardware.setActivityBrightness(this, value);
            }
        }
        setImageNight();
    }

    /**
     * Refreshes the store only when its selected tab is 1 and user info has changed, then clears
     * the change flag so the refresh runs once.
     */
    private void checkUserPage() {
        if (bookStorePage.curSelIndex == 1 && AppManager.getInstance().isUserInfoChange) {
            bookStorePage.refresh();
            AppManager.getInstance().isUserInfoChange = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Resets the install flag on every pause, so it is false after any pause; the
            // SPLASH_ACTIVITY handlers read it with a default of true.
            if (bookshelfPage != null && bookshelfPage.mPreference != null)
                bookshelfPage.mPreference.write("shelf_welfare_install", false);
            UserAnalyticsService.endAnalyseUser(this);
        } catch (Exception err) {
            err.printStackTrace();

        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bookshelfPage != null) {
            bookshelfPage.refresh();
        }
    }

    /**
     * Window styling comes before super.onCreate, as setTranslucentStatus requires, and the
     * storage root directory is set up on a separate thread so the UI thread is not blocked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTranslucentStatus();
        ApplicationInfo.startService(this);
        UtilsStyle.setStatusBarColor(this, R.color.shelf_background);
        new Thread() {
            @Override
            public void run() {
                try {
                    StorageService.initAppRootDir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Registration happens before the exit-time check, so even a creation that ends the
        // process below has registered.
        EventBus.getDefault().register(this);
        uploadDevicesInformation();
        // A non -1 exit time means the last onDestroy started logging out but the process
        // survived. After more than 30000 ms the time is cleared and System.exit runs; for example
        // 20000 ms later the process is killed at once and the time stays set.
        if (ApplicationInfo.exitTime != -1) {
            if ((System.currentTimeMillis() - ApplicationInfo.exitTime) > 30000) {
                ApplicationInfo.exitTime = -1;
                System.exit(0);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return;
        }
        preloadShelfAdvert();
        // The splash is started before super.onCreate and the UI exist; most start-up work waits
        // for its result in onActivityResult under SPLASH_ACTIVITY.
        startActivityForResult(new Intent(this,Splash2Activity.class),SPLASH_ACTIVITY);
        super.onCreate(savedInstanceState);

        outIntent = this.getIntent();

        createUI();
        Intent intent = getIntent();
        // A launch intent with both "flag" and "url" extras is kept in intent2, to be handled
        // after the splash and the permission grant.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("flag") && bundle.containsKey("url")) {
                    intent2 = getIntent();
                }
            }
        }


        ActivityStack.getInstance().pushActivity(this);

        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
                .withLocationServiceEnabled(true)
                .start(this.getApplicationContext());
    }

    /**
     * Requests adverts of type 3; only the first entry is used, and its id and image bitmap are
     * stored in ACache only when Glide delivers a non-null bitmap.
     */
    public void preloadShelfAdvert() {
        AdverInfoManager.getInstance().preLoadAdvert(this, 3, new NBSApiCallback() {
            @Override
            public void onFinished(Object resultMsg) {
                // Returns quietly when the result is not a List or is empty; a failure callback
                // also does nothing.
                if (resultMsg == null || !(resultMsg instanceof List)) {
                    return;
                }
               final List<AdvertInfo> advertList = (List<AdvertInfo>) resultMsg;
                if (advertList == null || advertList.size() == 0) {
                    return;
                }
                Glide.with(Home2Activity.this).load(advertList.get(0).getVcImgUrl())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (resource != null) {
                                    ACache aCache = ACache.get(Home2Activity.this);
                                    aCache.put("shelf_welfare_id", advertList.get(0).getId());
                                    aCache.put("shelf_welfare_bitmap", resource);
                                }
                            }
                        });

            }

            @Override
            public void onFailed(NBSError NBSError) {

            }
        });
    }

    //在 super.onCreate(savedInstanceState); 之前调用此方法
    public void setTranslucentStatus() {
        // From API 21 the layout extends under the status bar, which is painted white; light
        // status bar mode is set through UtilsStyle on every version.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.WHITE);
        }
        UtilsStyle.statusBarLightMode(this, true);
    }

    /**
     * Sends device information through the API at each creation; the callback checks the result
     * type but takes no action.
     */
    private void uploadDevicesInformation() {
        NBSApiCallback nbsLogUser = new NBSApiCallback() {

            @Override
            public void onFinished(Object resultMsg) {
                if (resultMsg instanceof NBSUserInfo) {
                }

            }
        };
        ApplicationInfo.nbsApi
                .uploadDevicesInformation(this, nbsLogUser);
    }

    /**
     * Same pattern as uploadDevicesInformation but through the OAID upload call.
     */
    private void uploadDevicesOaidInformation() {
        NBSApiCallback nbsLogUser = new NBSApiCallback() {

            @Override
            public void onFinished(Object resultMsg) {
                if (resultMsg instanceof NBSUserInfo) {
                }

            }
        };
        ApplicationInfo.nbsApi
                .uploadDevicesOaidInformation(this, nbsLogUser);
    }

    /**
     * 切换用户，从后台切到书架（登录或同步购买服务器上的书籍）
     *
     * @param ben
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshBookshelf")
    public void refreshBookshelf(BaseEventNew ben) {
        // Acts only on tagInt 1: moves the pager to the shelf, then syncs the shelf with the
        // server.
        if (ben == null)
            return;
        if (ben.tagInt == 1) {

            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }

            ApplicationInfo.syncBookShelf(this, true, true);
        }
    }

    /**
     * 收到 setLoadWap 事件时加载 WAP 页面
     *
     * @param ben
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "setLoadWap")
    public void refreshWapView(BaseEventNew ben) {
        // Loads the store web page only for tagInt 1, and loadWapView adds its own login check.
        if (ben == null)
            return;
        if (ben.tagInt == 1) {
            loadWapView();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "showNewUserDlg")
    public void showNewUserGiftDlg(BaseEventNew ben) {
        if (ben == null)
            return;
        // For tagInt 1 refreshes the store if its tab 1 is selected, then shows the new-user sign
        // dialog and the role choice dialog in that order. bookStorePage must already exist, as it
        // has no null check.
        if (ben.tagInt == 1) {

            if (bookStorePage.curSelIndex == 1) {
                bookStorePage.refresh(false);
            }
            // Kept in a static field, so the last dialog shown stays reachable from the class.
            mSignDialog = new SignNewUserDlg(this);
            mSignDialog.show();
            RoleSelectDialog mRoleSelectDialog = new RoleSelectDialog(this);
            mRoleSelectDialog.show();
        }
    }


    /**
     * 自动加载新用户专属的推荐书籍
     *
     * @param ben
     */

    @Subscriber(mode = ThreadMode.MAIN, tag = "showrecommend")
    public void showNewUserRecommendBook(BaseEventNew ben) {
        if (ben == null)
            return;
        // Loads the shelf's new-user recommendations and sets the "shelf_welfare_new_user"
        // preference.
        if (bookshelfPage != null) {
            bookshelfPage.initRecommend();
            bookshelfPage.mPreference.write(
                    "shelf_welfare_new_user", true);
        }
    }

    /**
     * 签到后刷新数据
     *
     * @param ben
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "refreshSignData")
    public void refreshSignData(BaseEventNew ben) {
        if (ben == null)
            return;
        // Only tagInt 1 refreshes the sign data, and only when the shelf page exists.
        if (ben.tagInt == 1) {
            if (bookshelfPage != null)
                bookshelfPage.refreshSignDatas();
        }
    }

    /**
     * 弹出每日分享对话框
     *
     * @param ben
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "showDailyShareDialog")
    public void showDailyShareDialog(BaseEventNew ben) {
        if (ben == null)
            return;
        // For tagInt 1 shows the daily share dialog with where set to 1.
        if (ben.tagInt == 1) {
            ShelfDailyShareDialog shareDialog = new ShelfDailyShareDialog(
                    this);
            shareDialog.setWhere(1);
            shareDialog.show();
        }
    }

    /**
     * 弹出男女生角色选择
     *
     * @param ben
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "roleSelect")
    public void setRoleSelectDialog(BaseEventNew ben) {
        if (ben == null)
            return;
        // Posted by delayLoad when no role has been chosen or synced; tagInt 1 opens the role
        // choice dialog.
        if (ben.tagInt == 1) {
            RoleSelectDialog mRoleSelectDialog = new RoleSelectDialog(this);
            mRoleSelectDialog.show();
        }
    }


    /**
     * A second launch into the running activity: a push intent replaces intent2, "open_book_city"
     * set to 1 jumps to the bookstore, and the intent then goes through checkOutsideLaunch; any
     * exception is swallowed.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            Bundle bundle = null;

            if (intent != null)
                bundle = intent.getExtras();

            if (bundle != null) {
                if (bundle.containsKey("flag") && bundle.containsKey("url")) {
                    intent2 = intent;
                }
                int value = bundle.getInt("open_book_city", 0);
                if (value == 1) {
                    if (storeListener != null)
                        storeListener.gotoBookStore();
                }
            }


            checkOutsideLaunch(intent);

        } catch (Exception err) {

        }
    }


    /**
     * Builds the three pages in pager order, wires the toolbar to the pager and selects the shelf;
     * runs once from onCreate.
     */
    private void createUI() {

        setContentView(R.layout.activity_home_2);
        pages = new View[3];
        pages[0] = bookshelfPage = new AllBookShelfRefactor(this);
        // Shares the shelf page through a static field so other classes can reach it.
        ApplicationInfo.nbookShelfPage = bookshelfPage;
        bookStorePage = new BookStorePage(this, new NBSApiCallback() {

            @Override
            public void onFinished(Object resultMsg) {
                if (AppManager.getInstance().getUserInfo() != null)
                    startActivity(new Intent(
                            Home2Activity.this,
                            UserInfoEditActivity.class));
            }

            @Override
            public void onFailed(NBSError NBSError) {

            }
        });

        // Page 1 is the view bookStorePage returns for index 0, not the BookStorePage object
        // itself, which stays in its own field.
        pages[1] = bookStorePage.getWapPage(0);
        pages[2] = userCenterPage = new UserCenterPage(this);
        toolbar = (IconToolbar) findViewById(R.id.txt_toolbar);


        toolbar.initItem(0,R.drawable.shelf_shelf,R.drawable.shelf_shelf_p, 0);
        toolbar.initItem(1,R.drawable.shelf_bookstore,R.drawable.shelf_bookstore_p, 1);
        toolbar.initItem(2,R.drawable.shelf_admin_bottom,R.drawable.shelf_admin_bottom_p, 2);
        long allTime = StorageService.readBookListTips(this);
        long clickTime = System.currentTimeMillis();
        // Shows the booklist tip when more than 86,400,000 ms (24 hours) have passed since the
        // stored time; for example 25 hours gives 90,000,000, so the tip shows.
        isShowBooklist = (clickTime - allTime) > 24 * 60 * 60 * 1000;
        toolbar.setItemTips(3, isShowBooklist);
        toolbar.setPressed(0);
        toolbar.setOnClickListener(new ClickListener() {
            @Override
            public void onClick(View item) {
                // Derives the page from the view id, which holds only while the toolbar item ids
                // are consecutive from item_0; item_0 + 2 gives page 2.
                int index = item.getId() - R.id.item_0;
                toolbar.setPressed(index);
                // Switches without animation; the page listener then updates the toolbar and runs
                // page-specific work.
                viewPager.setCurrentItem(index, false);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_flipper);

        // Needs bookshelfPage, so it must run after the shelf page is created above.
        initalListener();

        viewPager.setBookStore(bookStorePage);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(onPageChange);
        viewPager.setCurrentItem(0);
        // The overlay view must be found before setImageNight runs, since that method uses it with
        // no null check.
        img_night_model = (ImageView) findViewById(R.id.img_night_model);
        setImageNight();
        LogUploadService.getInstance().startUploadLog(this);

    }

    ImageView img_night_model;

    /**
     * Shows the night overlay only in night mode; tapping it hides it and restores brightness. The
     * listener is set again on every call, including each onResume.
     */
    public void setImageNight() {
        if (ApplicationInfo.getDayOrNeightMode()) {
            img_night_model.setVisibility(View.VISIBLE);
        } else {
            img_night_model.setVisibility(View.GONE);
        }
        img_night_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_night_model.setVisibility(View.GONE);
                ApplicationInfo.setBrightness();
            }
        });
    }


    /**
     * Only a logged-in user gets the store page loaded.
     */
    private void loadWapView() {
        if (ApplicationInfo.logined(this)) {
            if (bookStorePage != null) {
                bookStorePage.loadWapPage();
            }
        }
    }

    /**
     * Shows the benefit dialog when the stored "Fuli" value exists and is empty or "false" and the
     * key config enables it; a missing value shows nothing.
     */
    private void openTest() {
        String isOpen = ReferenceUtils.getStringByKey(this, "Fuli");
        if (isOpen != null) {
            if ((isOpen.equalsIgnoreCase("") ||
                    "false".equalsIgnoreCase(isOpen)) && KeyConfigManager.getInstance().isShowBaiduFuli())
                this.showFuliDialog();
        }
    }

    private void showFuliDialog() {
        dialog = new FuliDialog(this);
        dialog.setStoreListener(storeListener);
        dialog.show();

    }

    /**
     * Handles the kept launch intent once by clearing outIntent. If it opened nothing, the benefit
     * check runs and role selection is requested; returns whether the intent was handled.
     */
    private boolean delayLoad() {
        boolean restoreNeighbor = false;
        if (this.outIntent != null) {
            restoreNeighbor = checkOutsideLaunch(this.outIntent);
            this.outIntent = null;
        }

        if (!restoreNeighbor) {
            this.openTest();
            // 还没选过角色（也没同步过）：弹出男女生角色选择
            RoleInfo role = RoleActivity.loadUserData(this);
            // Role choice is asked for only while the stored role is neither uploaded nor tied to
            // a channel.
            if (!role.uploaded && StringUtil.isEmpty(role.channel)) {
                EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "roleSelect");
            }
        }

        return restoreNeighbor;

    }

    /**
     * @return true if handle is intent processed else false
     */
    private boolean checkOutsideLaunch(Intent outIntent) {
        // Returns true when the intent opened something. Order: custom-scheme book link, then push
        // extras, then view actions, then auto-resume of the last book.
        if (outIntent == null) {
            return false;
        }

        boolean ret = false;
        try {
            String action = outIntent.getAction();
            Bundle bundle = outIntent.getExtras();

            Uri data = outIntent.getData();

            // A link with the matching scheme and host always returns true, whether or not a book
            // opens; a missing or empty id opens nothing.
            if (data != null && data.getScheme().equalsIgnoreCase("torsaza")
                    && data.getHost().equalsIgnoreCase("com.the9.reader")) {
                String mBookid = data.getQueryParameter("id");
                // a link with only the book id (torsaza://com.the9.reader?id=...) opens the first chapter
                int mOid = data.getQueryParameter("oid") == null ? 0 : Integer.parseInt(data.getQueryParameter("oid"));
                if (mOid < 0) {
                    mOid = 0;
                }

                // Without a network the user is asked to turn it on and the link counts as
                // handled.
                if (!AndroidHardware.networkIsAvailable(Home2Activity.this)) {
                    ApplicationInfo.youNeedToOpenNet(this);
                    return true;

                }
                if (ApplicationInfo.logined(this)) {
                    if (!StringUtil.isEmpty(mBookid)) {
                        new FenTuiBookUtil(this).openBook(mBookid, "0", mOid);
                    }
                }
                return true;
            }

            // Extras with "flag" open their "url" with the token attached; otherwise the bundle
            // goes to onUmengMessage, which ignores a null bundle.
            if (bundle != null && bundle.containsKey("flag")) {
                onXiaoMiMessage(bundle.getString("url"));
            } else {
                onUmengMessage(bundle);
            }


            if (Intent.ACTION_VIEW.equals(action)) {

                String scheme = outIntent.getDataString();
                if (scheme != null) {
                    scheme = Uri.decode(scheme);

                    if (scheme.startsWith("file:/")) {

                        scheme = scheme.substring(scheme.startsWith("file://") ? 7 : 5);

                        if (PluginUtil.isSupported(scheme)) {
                            UIFactory.addToShelf(this, scheme);
                        }

                        // A path known to the reading history with a non-zero network book id
                        // reopens as that online book; otherwise it opens as a local file.
                        BookUrl url = ApplicationInfo.history.find(new BookUrl(scheme));
                        if ((url != null) && (url.netBookId != 0)) {
                            bookshelfPage.startReader(scheme, url.netBookId);
                        } else {
                            bookshelfPage.startReader(scheme);
                        }

                        ret = true;
                    } else if (scheme.startsWith("content://")) {
                        try {
                            // A content URI is first copied into the shelf directory; a null
                            // result opens nothing and leaves ret false.
                            scheme = AndroidUtil.saveEmailAttachment(this, Uri.parse(scheme), StorageService.getBookShelfDir()
                                    + "/");


                            if (scheme != null) {
                                if (PluginUtil.isSupported(scheme)) {
                                    UIFactory.addToShelf(this, scheme);
                                }

                                BookUrl url = ApplicationInfo.history.find(new BookUrl(scheme));
                                if ((url != null) && (url.netBookId != 0)) {
                                    bookshelfPage.startReader(scheme, url.netBookId);
                                } else {
                                    bookshelfPage.startReader(scheme);
                                }

                                ret = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    UIFactory.addToShelf(this, scheme);
                }

            } else if (ApplicationInfo.setting != null
                    && (ApplicationInfo.history != null && ApplicationInfo.history.size() > 0 || ApplicationInfo.cloudHistory != null
                    && ApplicationInfo.cloudHistory.size() > 0)) {
                if (!ApplicationInfo.setting.globSetting.startupShowBookShelf) {
                    BookUrl item = null;
                    if (bookshelfPage.dataModel != null && bookshelfPage.dataModel.size() > 0) {
                        // The first shelf entry is used if it holds a book; otherwise the second
                        // is assumed to, and a non-book there fails the cast into the outer catch.
                        if (((ListItem) bookshelfPage.dataModel.get(0)).tag instanceof BookUrl) {
                            item = (BookUrl) ((ListItem) bookshelfPage.dataModel.get(0)).tag;
                        } else {
                            item = (BookUrl) ((ListItem) bookshelfPage.dataModel.get(1)).tag;
                        }
                        try {
                            // For cprs 1 the saved network mark fills in book info, its file path
                            // is set, and its data is preloaded; any failure here is swallowed so
                            // opening still goes ahead.
                            if (item.cprs == 1) {
                                String nbsusername = ApplicationInfo.nbsApi.getUserName();
                                BookNetMark bookNetMark = StorageService.instance().getBookNetMark(nbsusername, item.netBookId);
                                NBSBookInfo bookInfo = bookNetMark.creatNBSBookInfo();
                                bookInfo.isInBookShelf = true;
                                BookInfoManager.filePath = KJFileUrl.makePath(KJFileUrl.parse(item.url).filePath, bookNetMark.oid);
                                BookInfoManager.getInstance().saveBookInfo(bookInfo);
                                BookInfoManager.getInstance().preLoadData(this, bookInfo);
                            }
                        } catch (Exception e) {
                        }

                    }
                    // A cprs 3 book is not auto-opened and reports unhandled.
                    if (item != null && item.cprs == 3) {
                        return false;
                    }

                    // Falls back from the shelf entry to the most recent local history, then the
                    // most recent cloud history.
                    if (item != null) {
                        bookshelfPage.startReader(item.url, item.netBookId);
                    } else if (ApplicationInfo.history.size() > 0) {
                        bookshelfPage.startReader(ApplicationInfo.history.getRecent().url, ApplicationInfo.history.getRecent().netBookId);
                    } else if (ApplicationInfo.cloudHistory.size() > 0) {
                        bookshelfPage.startReader(ApplicationInfo.cloudHistory.getRecent().url, ApplicationInfo.cloudHistory.getRecent().netBookId);
                    }

                    ret = true;
                }
            }
        } catch (Exception err) {

        } catch (Error err) {

        }

        return ret;
    }

    /**
     * 推送消息：带 token 打开网页
     *
     * @param message
     */
    private void onXiaoMiMessage(String message) {
        // Push messages with a flag always use the token page mode, never the booklist screen.
        openTokenWeb(message, false);

    }

    ;

    /**
     * 按推送类型打开网页
     *
     * @param bundle
     */
    private void onUmengMessage(Bundle bundle) {
        // Missing or empty "url" stops here. "type" defaults to "0" and a value that is not a
        // number also becomes 0, so "abc" opens a token page.
        if (bundle == null) return;
        if (!bundle.containsKey("url")) return;
        String url = bundle.getString("url");
        if (StringUtil.isEmpty(url)) return;
        String type = "0";
        if (bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
        int pushType = 0;
        try {
            pushType = Integer.parseInt(type);
        } catch (Exception e) {
        } catch (Error e) {
        }
        // -1 opens the store page plainly, 0 a token page, 1 a page without token, 2 a token page
        // on the booklist screen; any other type does nothing.
        switch (pushType) {
            case -1:
                OnlineBookStoreActivity.open(this, url, null, null, R.string.recent_page_book_store);
                return;
            case 0:
                openTokenWeb(url, false);
                return;
            case 1:
                openHtmlWeb(url);
                return;
            case 2:
                openTokenWeb(url, true);
                return;
        }
    }

    ;

    /**
     * Only for logged-in users. The event is posted from a new thread and delivered to
     * openTokenWebMAIN on the UI thread; the thread then sleeps a second and ends.
     */
    private void openTokenWeb(String weburl, boolean isbookSheet) {
        if (StringUtil.isEmpty(weburl)) return;
        if (ApplicationInfo.logined(this)) {
            final boolean isbookSheetFinal = isbookSheet;
            final String urlfinal = weburl;
            new Thread() {
                @Override
                public void run() {
                    BaseEvent event = new BaseEvent();
                    event.setTagBoolean(isbookSheetFinal);
                    event.setTagString(urlfinal);
                    EventBus.getDefault().post(event, "openTokenWeb");
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    ;

    /**
     * Adds the shared query parameters and opens the page on the booklist screen or the store
     * screen, depending on the event's boolean.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "openTokenWeb")
    private void openTokenWebMAIN(BaseEvent event) {
        String weburl = event.getTagString();
        boolean isbookSheet = event.isTagBoolean();
        // A URL with no host, or a host that differs from the book store's, gets an empty tk
        // value.
        String host = Uri.parse(weburl).getHost();
        // the token goes to the book server's own pages only
        boolean ownPage = host != null && host.equalsIgnoreCase(Uri.parse(NBSConstant.URL_BOOK_STORE).getHost());
        String SEPARATOR = "?";
        if (weburl.indexOf('?') >= 0) SEPARATOR = "&";
        String query = "tk=%s&ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";

        // Only the token is URL-encoded; lw is "ul" for an account login and "dl" otherwise, and
        // sc and msc come from the display width helpers.
        String url = weburl + SEPARATOR + String.format(
                query,
                URLEncoder.encode(ownPage ? ApplicationInfo.nbsApi.getToken() : ""),
                ApplicationInfo.nbsApi.isAccountLogin() ? "ul" : "dl",
                Integer.toString(ApplicationInfo.nbsApi
                        .getDisplayWidthRange(this)),
                Integer.toString(ApplicationInfo.nbsApi
                        .getMSCDisplayWidth(this)),
                ApplicationInfo.version);
        if (isbookSheet) {
            WebBookListActivity.open(this, url, null, null, R.string.recent_page_book_store);
        } else {
            OnlineBookStoreActivity.open(this, url, null, null, R.string.recent_page_book_store);
        }
    }

    ;

    /**
     * Same as the token page but without tk, always opened on the store screen.
     */
    private void openHtmlWeb(String weburl) {
        if (StringUtil.isEmpty(weburl)) return;
        String SEPARATOR = "?";
        if (weburl.indexOf('?') >= 0) SEPARATOR = "&";
        String query = "ak=tkr_android&lw=%s&ism=1&sc=%s&msc=%s&vsn=%s";
        String url = weburl + SEPARATOR + String.format(
                query,
                ApplicationInfo.nbsApi.isAccountLogin() ? "ul" : "dl",
                Integer.toString(ApplicationInfo.nbsApi
                        .getDisplayWidthRange(this)),
                Integer.toString(ApplicationInfo.nbsApi
                        .getMSCDisplayWidth(this)),
                ApplicationInfo.version);
        OnlineBookStoreActivity.open(this, url, null, null, R.string.recent_page_book_store);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back first returns to the shelf from any other page and runs the benefit check on
            // each press; on the shelf it shows the quit dialog when settings exist, otherwise
            // needs two presses.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                openTest();
                if (viewPager != null && viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, false);
                    return true;
                } else {
                    if (ApplicationInfo.setting != null) {
                        quitDlg();
                        return true;
                    } else {
                        // The first press makes the count 1 and shows a toast; the second makes it
                        // 2, so the key goes to the default handling.
                        if (++exitCount < 2) {
                            ToastHelper.show(this, "再按一次退出开卷小说");
                            return true;
                        }
                    }

                }

            }
            return super.onKeyDown(keyCode, event);
        } catch (Error e) {

        } catch (Exception err) {

        }
        return false;
    }

    /**
     * 显示或隐藏菜单.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            // Menu opens the current page's menu only off the shelf and only for pages that are
            // IHomeScreenPage; the key is consumed either way.
            if (keyCode == KeyEvent.KEYCODE_MENU
                    && pages != null) {
                if (viewPager.getCurrentItem() != BOOKSHELF_PAGE) {
                    View page = pages[viewPager.getCurrentItem()];
                    if (page != null && (page instanceof IHomeScreenPage)) {
                        ((IHomeScreenPage) page).showMenu();
                    }
                }
                return true;
            }
            return super.onKeyUp(keyCode, event);
        } catch (Error e) {

        } catch (Exception err) {

        }
        return false;
    }

    /**
     * Receives the file path posted by case 109 and opens it as an online book when history has a
     * non-zero network id, else as a local file.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "onActivityResult")
    private void onActivityResultMain(BaseEvent event) {
        String scheme = event.getTagString();
        BookUrl url = ApplicationInfo.history.find(new BookUrl(scheme));
        if ((url != null) && (url.netBookId != 0)) {
            bookshelfPage.startReader(scheme, url.netBookId);
        } else {
            bookshelfPage.startReader(scheme);
        }
    }


    /**
     * 处理子程序功返回的结果数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes here are bare numbers and resource ids set by the screens that started
        // each activity; any code not listed refreshes the store quietly.
        switch (requestCode) {
            case 102:
            case 161:
            case 170:
            case R.string.TBI_OpenWifi: {

                // These returns rebuild the shelf faces on next focus and reset the activity
                // environment, and can ask the activity to finish to desktop once.
                needRefreshFaceBook = true;

                ApplicationInfo.initActivityEnv(this,
                        0);
                if (ApplicationInfo.exitToDesktop) {
                    ApplicationInfo.exitToDesktop = false;
                    finish();
                }
                break;
            }

            case 125: {
                break;
            }

            // The file picker result: a refresh request marks sync as needed, and a non-zero
            // result adds the chosen file to the shelf and opens it, using the history's stored
            // URL when one matches.
            case 109: {
                if (data == null) {
                    return;
                }
                boolean isRefresh = data.getBooleanExtra("OP_REFRESH", false);
                if (isRefresh) {
                    SyncUtil.getInstance().setIsNeedRefresh(true);
                }
                if (resultCode != 0) {

                    String fileName = data.getStringExtra("OP_OPEN_FILE_PATH");
                    if (ApplicationInfo.history != null) {
                        BookUrl url = ApplicationInfo.history
                                .find(new BookUrl(
                                        fileName));
                        if (url != null) {
                            fileName = url.url;
                        }
                    }
                    UIFactory.addToShelf(this, fileName);
                    BaseEvent event = new BaseEvent();
                    event.setTagString(fileName);
                    EventBus.getDefault().post(event, "onActivityResult");
                }
                break;
            }

            case 132: {
                if (resultCode != 0) {
                    SyncUtil.getInstance().setIsNeedRefresh(true);
                }
                ApplicationInfo.initActivityEnv(
                        this,
                        0);
                break;
            }
            case 169: {
                ApplicationInfo.initActivityEnv(
                        this,
                        0);
                break;
            }
            case SPLASH_ACTIVITY: {
                // Code 1000 requests permission and then finishes this activity right away; on
                // success only a kept push intent is handled, followed by a shelf refresh and
                // advert preloads.
                if(resultCode==1000){
                    PermissionUtils.requestInitPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new PermissionDialogClickListener() {
                                @Override
                                public void onRequestPermissionSuccess() {
                                    if (intent2 != null) {
                                        checkOutsideLaunch(intent2);
                                        if (bookshelfPage != null) {
                                            bookshelfPage.refresh();
                                            bookshelfPage.preloadAdvert(Home2Activity.this);
                                            if (bookshelfPage.bookShelfOperation != null) {
                                                // The shelf advert preload runs only when the
                                                // install flag reads false; onPause and onDestroy
                                                // write it false.
                                                boolean isInstall = bookshelfPage.mPreference.readBoolean("shelf_welfare_install", true);
                                                if (!isInstall) {
                                                    bookshelfPage.mPreference.readBoolean("shelf_welfare_new_user", true);
                                                    bookshelfPage.bookShelfOperation.preloadShelfAdvert(Home2Activity.this);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onRequestPermissionFailure() {
                                }
                                @Override
                                public void onRequestPermission() {
                                }
                                @Override
                                public void onRequestPermissionDenied() {
                                }
                                @Override
                                public void onRequestPermissionToSetting() {
                                }
                            });
                    finish();
                }else{
                    // Any other splash result runs delayLoad after the permission is granted,
                    // preloads adverts and refreshes the shelf; failure, denial and settings
                    // callbacks do nothing.
                    PermissionUtils.requestInitPermissions(
                            this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new PermissionDialogClickListener() {
                                @Override
                                public void onRequestPermissionSuccess() {
                                    delayLoad();
                                    if (bookshelfPage != null) {
                                        bookshelfPage.preloadAdvert(Home2Activity.this);
                                        if (bookshelfPage.bookShelfOperation != null) {
                                            boolean isInstall = bookshelfPage.mPreference.readBoolean("shelf_welfare_install", true);
                                            if (!isInstall) {
                                                bookshelfPage.mPreference.readBoolean("shelf_welfare_new_user", true);
                                                bookshelfPage.bookShelfOperation.preloadShelfAdvert(Home2Activity.this);
                                            }
                                        }
                                    }
                                    // Unlike the check above, this call needs bookshelfPage to be
                                    // non-null.
                                    bookshelfPage.refresh();
                                }

                                @Override
                                public void onRequestPermissionFailure() {
                                }
                                @Override
                                public void onRequestPermission() {
                                }
                                @Override
                                public void onRequestPermissionDenied() {
                                }
                                @Override
                                public void onRequestPermissionToSetting() {
                                }
                            });
                }

                break;
            }
            case EDIT_USER_PAGE: {
                checkUserPage();
                break;
            }
            // Reloads settings from storage and re-applies brightness and screen timeout, only
            // when both storage and settings exist.
            case 107: {
                // 重新读取设置信息
                if (StorageService.instance() != null
                        && ApplicationInfo.setting != null) {
                    StorageService.instance().loadSetting(ApplicationInfo.setting);
                    AndroidHardware.setActivityBrightness(this, ApplicationInfo.setting.globSetting.screenLight);
                    AndroidHardware.setScreenOffTimeOut(this, ApplicationInfo.setting.globSetting.screenCanSuspend);
                }
                break;
            }
            case 10104: {
                // Passes the result to the social plugin's platform handler when one is found.
                SocialPlatform qqPlatform = SocialApiClient.getPlatform("QQ");
                if (qqPlatform != null)
                    qqPlatform.handleActivityResultData(this, requestCode, resultCode, data);
                break;
            }
            case R.string.recent_page_book_store: {
                onResultNotify(resultCode);
                break;
            }
            case 10000: {
                if (bookStorePage != null)
                    bookStorePage.refresh(false);
                break;
            }
            // Code 1000 refreshes the store fully, the pay center code refreshes it without the
            // flag, and anything else leaves it alone.
            case 21147: {
                if (resultCode == 1000) {
                    bookStorePage.refresh();
                } else if (resultCode == R.string.pay_center) {
                    bookStorePage.refresh(false);
                }
                break;
            }
            default: {
                bookStorePage.refresh(false);
                break;
            }
        }
    }

    /**
     * Result codes from the store screen: 1001 to 1004 refresh the store, 1005 asks it for its
     * page again, 2000 rebuilds shelf faces once after a first online read, and 2005 moves to the
     * bookstore.
     */
    private void onResultNotify(int code) {
        switch (code) {
            case 1001: {
                if (bookStorePage != null) {
                    bookStorePage.refresh(false);
                }
                break;
            }
            case 1002: {
                if (bookStorePage != null) {
                    bookStorePage.refresh(false);
                }
                break;
            }
            case 1003: {
                if (bookStorePage != null) {
                    bookStorePage.refresh(false);
                }
                break;
            }
            case 1004: {
                if (bookStorePage != null) {
                    bookStorePage.refresh(false);
                }
                break;
            }
            case 1005: {
                if (bookStorePage != null) {
                    bookStorePage.getWapPage(0);
                }
                break;
            }
            case 2000: {
                // The counter is reset after the rebuild, so later 2000 results do nothing until
                // it rises again.
                if (ChargeCenter.firstReadOnlineBookCount > 0) {
                    bookshelfPage.bookShelfOperation.refreshFaceBook();
                    ChargeCenter.firstReadOnlineBookCount = 0;
                }
                break;
            }
            case 2005: {
                if (storeListener != null) {
                    storeListener.gotoBookStore();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * The search key on the shelf runs the import command instead of the default search.
     */
    @Override
    public boolean onSearchRequested() {
        if (viewPager != null) {
            View page = pages[viewPager.getCurrentItem()];
            if (page == bookshelfPage) {
                bookshelfPage.bookShelfOperation.onMenuCmd(R.string.TBI_Import);
                return true;
            }
        }

        return super.onSearchRequested();
    }

    private BaseViewPager.OnPageChangeListener onPageChange = new BaseViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // Any scroll closes an open popup action bar so it does not stay over the wrong page.
            if (PopupSimpleActionBar.isShown()) {
                PopupSimpleActionBar.dismissLatestDialog();
            }
        }

        @Override
        public void onPageSelected(int i) {
            // Keeps the toolbar in step with swipes, runs page work, records the page for
            // onResume, and checks the bind phone prompt.
            toolbar.setPressed(i);

            Home2Activity.this.bookstore(pages[i], i);
            AppManager.getInstance().setCurrentPage(i);
            setBindPhoneDialog();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Index 0 or a null page focuses the shelf. Other indexes record the store entry time and
     * select store tab index minus one, so page 1 selects tab 0 and page 2 tab 1.
     */
    private void bookstore(View page, int currentIndex) {
        if (currentIndex < BOOKSTORE_PAGE || page == null) {
            bookShelfOnFocus();
            return;
        }
        if (StorageService.instance() != null) {
            // Reads ApplicationInfo.setting without a null check; it must be loaded before the
            // store page is selected.
            ApplicationInfo.setting.updateSetting.lastEnterBookStoreTime = System.currentTimeMillis();
            StorageService.instance().saveOnlyNetSetting(ApplicationInfo.setting);
        }
        bookStorePage.pressOnClick(currentIndex - 1);
    }

    private void initalListener() {
        storeListener = new AllBookShelfRefactor.OnBookStoreListener() {

            // Moving pages needs a network and a login; offline the user is asked to enable it,
            // and logged out nothing happens.
            @Override
            public void gotoBookStore() {
                if (AndroidHardware.networkIsAvailable(Home2Activity.this)) {
                    if (ApplicationInfo.logined(Home2Activity.this)) {
                        // Selects tab 0 before the smooth move; gotoUserCenter below selects tab 1
                        // and moves without animation.
                        bookStorePage.pressOnClick(BOOKSTORE_PAGE - 1);
                        viewPager.setCurrentItem(BOOKSTORE_PAGE, true);
                    }

                } else {
                    ApplicationInfo.youNeedToOpenNet(Home2Activity.this);
                }
            }

            @Override
            public void gotoUserCenter() {
                if (AndroidHardware.networkIsAvailable(Home2Activity.this)) {
                    if (ApplicationInfo.logined(Home2Activity.this)) {
                        bookStorePage.pressOnClick(USERCENTER_PAGE - 1);
                        viewPager.setCurrentItem(USERCENTER_PAGE, false);
                    }
                } else {
                    ApplicationInfo.youNeedToOpenNet(Home2Activity.this);
                }
            }

            // Loading is deferred through an event so it runs on the UI thread in
            // OnLoadBookStoreMain.
            @Override
            public void OnLoadBookStore() {
                EventBus.getDefault().post(new BaseEvent(), "OnLoadBookStore");
            }
        };
        bookshelfPage.setGotoBookStoreListener(storeListener);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "OnLoadBookStore")
    private void OnLoadBookStoreMain(BaseEvent event) {
        // The loading flag stops a second load while one is in progress; onDestroy clears it.
        if (ApplicationInfo.loadingBookstore == false) {
            bookStorePage.loadmianStore();
        }
    }

    /**
     * Online with a type 5 advert that has an image, the advert dialog is shown; otherwise the
     * plain quit dialog.
     */
    private void quitDlg() {
        boolean networkIsAvailable = AndroidHardware.networkIsAvailable(this);
        if (networkIsAvailable) {
            AdvertInfo advertInfo = AdverInfoManager.getInstance().getAdvertInfoByType(5);
            if (advertInfo == null || StringUtil.isEmpty(advertInfo.getVcImgUrl())) {
                UIFactory.showQuitDlg(this);
                return;
            }
            GDTShowDialog gdtShowDialog = new GDTShowDialog(this);
            gdtShowDialog.setGdtData(advertInfo);
            gdtShowDialog.show();
        } else {
            UIFactory.showQuitDlg(this);
        }
    }

    private void checkSignState() {
        if (bookshelfPage.commendIsShow) {
        }
    }
    /**
     * 判断是否显示绑定手机。
     */
    private void setBindPhoneDialog(){
        try {

            // Runs only on the user center page and at most once per user name, tracked by the
            // "ispop" preference.
            if (viewPager.getCurrentItem() == USERCENTER_PAGE ) {
                NBSUserInfo info = AppManager.getInstance().getUserInfo();
                if (info != null && (!StringUtil.isEmpty(info.name)) && (!SharedPreferenceUtils.getSP(this, info.name, "ispop", false))) {
                    long memberUnused = StringUtil.calculateTime(info.memberUnuselessTime);
                    long currentTime = StringUtil.calculateTime(StringUtil.getCurrentTime());
                    // Shows when the member time is not after now, bindmod is not 1 and unValue is
                    // at least 200; for example "250" shows the dialog, and a value that is not a
                    // number throws and is ignored.
                    if (memberUnused <= currentTime && info.bindmod != 1 && !StringUtil.isEmpty(info.unValue) && Integer.parseInt(info.unValue) >= 200) {
                        new BindPhoneDiaolog(this).show();
                        SharedPreferenceUtils.inputSP(this, info.name, "ispop", true);
                    }
                }
            }
        }catch (NumberFormatException e){

        }
    }

    /**
     * Called from onResume when the user center is the current page.
     */
    public void refreshUserCenter() {
        if (userCenterPage != null) {
            userCenterPage.refreshData();
        }
    }
}
