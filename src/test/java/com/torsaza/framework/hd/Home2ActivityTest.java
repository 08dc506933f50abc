package com.torsaza.framework.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaza.framework.hd.os.android.ui.activity.UserOSActivityTest.until;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.PushNotificationClickHandler;
import com.torsaza.framework.hd.os.android.ui.activity.OpenFileActivity;
import com.torsaza.framework.hd.os.android.ui.activity.RoleActivity;
import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;
import com.torsaza.framework.hd.os.android.ui.activity.UserOSActivity;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.net.util.OnlineJobs;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.activity.UserInfoEditActivity;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.TorsaZaAppTest;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.net.download.DownloadService;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.ui.view.FuliDialog;
import com.torsaza.framework.os.android.ui.view.RoleSelectDialog;
import com.torsaza.framework.sign.SignNewUserDlg;
import com.torsaza.framework.stubserver.BookServer;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.simple.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowShortcutManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The start flow (splash, then the home with the shelf), the shelf's jobs, the user centre and quitting. */
@RunWith(RobolectricTestRunner.class)
public class Home2ActivityTest {

    private BookServer server;
    private String base;
    private int splashResult;
    private ActivityController<Home2Activity> homeController;
    private final List<Activity> started = new ArrayList<Activity>();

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
        AppManager.getInstance().setCurrentPage(0);
        // a device has an ANDROID_ID (the device login sends it); Robolectric leaves it unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2d8c1e9a7b3c40");
        server = new BookServer();
        base = server.start();
        server.pointNBSConstant();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
        // never destroyed (onDestroy exits the process): only taken off the event bus
        for (Activity a : started)
            EventBus.getDefault().unregister(a);
    }

    /** As StartProgram: the home, its splash run to its end, the result handed back. */
    private Home2Activity startHome(Intent intent) throws Exception {
        homeController = Robolectric.buildActivity(Home2Activity.class, intent).setup();
        Home2Activity home = homeController.get();
        ShadowActivity.IntentForResult splash = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Splash2Activity.class.getName(), splash.intent.getComponent().getClassName());
        Activity splashActivity = Robolectric.buildActivity(Splash2Activity.class, splash.intent).setup().get();
        started.add(home);
        started.add(splashActivity);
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
        assertNotNull(ApplicationInfo.nbsApi.getToken());
        assertFalse(home.isFinishing());
        View toolbar = home.findViewById(R.id.txt_toolbar); // three tabs; the unused slots (one with tips) show nothing
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.item_2).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.item_3).getVisibility());
        View empty = home.findViewById(R.id.llyt_empty_bookshelf);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_shelfview).getVisibility());
        home.findViewById(R.id.btn_add_more_book).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        assertNotNull(more.findViewById(R.id.btn_go_book_store));
        more.dismiss();
    }

    private static AlertDialog latestAlert() throws InterruptedException {
        idle(10);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next activity the home started, past its splash. */
    private static Intent nextStarted(Activity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent().getClassName().equals(Splash2Activity.class.getName()))
            next = shadowOf(home).getNextStartedActivity();
        return next;
    }

    private static View item(AbsListView list, int position, int textId, String title) {
        View v = list.getAdapter().getView(position, null, list);
        assertEquals(title, ((TextView) v.findViewById(textId)).getText().toString());
        return v;
    }

    @Test
    public void booksOnTheShelfShowAsAListAndAsAGrid() throws Exception {
        addBooks(book("三国.txt", "第一回 宴桃园豪杰三结义"), book("水浒.txt", "第一回 张天师祈禳瘟疫"));
        Home2Activity home = startHome(null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_shelfview).getVisibility());
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        AbsListView grid = (AbsListView) home.findViewById(R.id.grid_bookshelf);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount()); // two books and the "more books" footer
        item(list, 1, R.id.tv_title, "三国");

        home.findViewById(R.id.ibtn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.shelf_style_cover));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        item(grid, 0, R.id.text, "水浒");
    }

    @Test
    public void aTxtOnTheShelfOpensInTheReader() throws Exception {
        File txt = book("三国.txt", "第一回 宴桃园豪杰三结义");
        addBooks(txt);
        Home2Activity home = startHome(null);
        shadowOf(home).clearNextStartedActivities();
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        list.performItemClick(null, 0, 0);
        Intent reader = nextStarted(home);
        assertEquals(TorsaZaApp.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra(Intent.ACTION_VIEW).endsWith(txt.getAbsolutePath()));
    }

    @Test
    public void aFileHandedOverByActionViewIsAddedToTheShelfAndOpened() throws Exception {
        File chm = book("红楼梦.chm", "第一回 甄士隐梦幻识通灵");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(chm),
                android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("chm")); // as a file manager sends it
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(Home2Activity.class.getName(), view.getComponent().getClassName());
        Home2Activity home = startHome(view);
        assertNotNull(ApplicationInfo.history.find(new BookUrl(chm.getAbsolutePath())));
        Intent reader = nextStarted(home);
        assertEquals(TorsaZaApp.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra(Intent.ACTION_VIEW).endsWith(chm.getAbsolutePath()));
    }

    @Test
    public void aPicturePickedInOpenFileIsOneShelfRowForItsFolderThatReopensAtThePictureLastSeen() throws Exception {
        Home2Activity home = startHome(null);
        File dir = new File(StorageService.getBookShelfDir(), "漫画");
        dir.mkdirs();
        for (String n : new String[]{"p01.png", "p02.png"})
            android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(dir, n)));
        home.findViewById(R.id.ibtn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.recent_page_open_bookshelf));
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, pick).setup().get();
        for (String row : new String[]{"漫画", "p01"}) {
            idle(300);
            android.widget.ListView files = (android.widget.ListView) ((android.view.ViewGroup) picker.findViewById(R.id.filelist)).getChildAt(0);
            for (int i = 0; i < files.getChildCount(); i++)
                if (TorsaZaAppTest.find(files.getChildAt(i), row) != null && files.getChildAt(i).isShown()) {
                    files.performItemClick(files.getChildAt(i), i, i);
                    break;
                }
        }
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);
        Intent reader = nextStarted(home);
        homeController.pause().stop();
        TorsaZaApp app = OnlineJobs.reader(reader);
        OnlineJobs.tap(app, 680, 1100);
        assertTrue(OnlineJobs.screen(app), OnlineJobs.screen(app).contains("漫画 (2/2)"));
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        OnlineJobs.settle(1500);
        shadowOf(home).receiveResult(reader, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
        homeController.restart().resume();
        idle(300);
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        assertEquals(2, list.getAdapter().getCount()); // the folder and the "more books" footer
        item(list, 0, R.id.tv_title, "漫画");
        shadowOf(home).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);
        assertTrue(OnlineJobs.screen(OnlineJobs.reader(nextStarted(home))).contains("漫画 (2/2)"));
    }

    @Test
    public void theLastBookReopensAtStartUnlessTheSettingSaysTheShelf() throws Exception {
        File txt = book("三国.txt", "第一回 宴桃园豪杰三结义");
        addBooks(txt);
        ViewerSetting setting = new ViewerSetting();
        StorageService.instance().loadSetting(setting);
        setting.globSetting.startupShowBookShelf = false; // 启动时打开上次读的书
        StorageService.instance().saveSetting(setting);
        Home2Activity home = startHome(null);
        Intent reader = nextStarted(home);
        assertEquals(TorsaZaApp.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra(Intent.ACTION_VIEW).endsWith(txt.getAbsolutePath()));

        ApplicationInfo.setting.globSetting.startupShowBookShelf = true;
        StorageService.instance().saveSetting(ApplicationInfo.setting);
        server.stop();
        setUp();
        home = startHome(null);
        assertEquals(null, nextStarted(home));
    }

    @Test
    public void aServerBookOnTheShelfOpensFromTheShelfAndReopensAtStartWhereItWasLeft() throws Exception {
        server.addAccount("reader01", "secret1");
        NBSLoginInfo login = new NBSLoginInfo();
        login.userName = "reader01";
        login.password = "secret1";
        StorageService.startService(RuntimeEnvironment.getApplication()).saveNBSLoginInfo(login);
        new URL(base + "v1/user/?tk=" + server.loginToken("reader01") + "&op=adduseronlinebookshelf&bkid=1001").openStream().close();
        Home2Activity home = startHome(null); // the sync brings the account's shelf
        shadowOf(home).clearNextStartedActivities();
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        item(list, 0, R.id.tv_title, "山居小记");
        list.performItemClick(null, 0, 0);
        OnlineJobs.settle(1500);
        TorsaZaApp app = OnlineJobs.reader(nextStarted(home));
        assertTrue(OnlineJobs.screen(app).contains("清晨推开木门"));
        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_DOWN); // into 第二章
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        OnlineJobs.settle(1500);
        assertEquals(1, ApplicationInfo.cloudHistory.size()); // one record a book

        ApplicationInfo.setting.globSetting.startupShowBookShelf = false; // 启动时打开上次读的书
        StorageService.instance().saveSetting(ApplicationInfo.setting);
        ApplicationInfo.exitTime = -1;
        StorageService.stopService();
        ApplicationInfo.nbsApi = new NBSApi();
        ApplicationInfo.history = null;
        ApplicationInfo.cloudHistory = null;
        OnlineJobs.forgetBooks();
        home = startHome(null);
        assertTrue(OnlineJobs.screen(OnlineJobs.reader(nextStarted(home))).contains("夜里很静"));
    }

    // the long-press menu's n-th command on the first book
    private static void longPress(AbsListView list, int n) throws InterruptedException {
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(latestAlert()).clickOnItem(n);
    }

    // a desktop shortcut of that label that still opens its book (Robolectric keeps a disabled one apart, flags unchanged)
    private static boolean onDesktop(String label) throws Exception {
        java.lang.reflect.Field off = ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
        off.setAccessible(true);
        for (ShortcutInfo s : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts())
            if (!((java.util.Map<?, ?>) off.get(null)).containsKey(s.getId()) && label.equals(String.valueOf(s.getShortLabel())))
                return true;
        return false;
    }

    @Test
    public void theLongPressMenuRenamesAndDeletesABookAndItsDesktopShortcut() throws Exception {
        File txt = book("三国.txt", "第一回 宴桃园豪杰三结义");
        addBooks(txt);
        Home2Activity home = startHome(null);
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        longPress(list, 3); // 添加到桌面
        assertTrue(onDesktop("三国"));

        longPress(list, 1); // rename
        AlertDialog rename = latestAlert();
        ((EditText) rename.findViewById(R.id.text_entry)).setText("三国演义");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        File renamed = new File(txt.getParentFile(), "三国演义.txt");
        assertTrue(renamed.exists());
        item(list, 0, R.id.tv_title, "三国演义");
        assertFalse(onDesktop("三国"));

        longPress(list, 3);
        assertTrue(onDesktop("三国演义"));
        longPress(list, 0); // delete, with its file
        ((CheckBox) latestAlert().findViewById(R.id.btn_visible)).setChecked(true);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llyt_empty_bookshelf).getVisibility());
        assertEquals(0, StorageService.instance().loadReadHistory().size());
        assertFalse(renamed.exists());
        assertFalse(onDesktop("三国演义"));
    }

    /** reader01's login kept from an earlier run: the start logs it in. */
    private void keptLogin() {
        server.addAccount("reader01", "secret1");
        NBSLoginInfo login = new NBSLoginInfo();
        login.userName = "reader01";
        login.password = "secret1";
        StorageService.startService(RuntimeEnvironment.getApplication()).saveNBSLoginInfo(login);
    }

    @Test
    public void theUserCentreShowsTheLoggedInUserAndBalancesAndAsksAValuableAccountToBindAPhone() throws Exception {
        keptLogin();
        server.addRecharge("reader01", 200, 2, "alipay");
        server.setBalance("reader01", 120, 35);
        Home2Activity home = startHome(null);
        home.findViewById(R.id.txt_toolbar).findViewById(R.id.item_2).performClick();
        for (int i = 0; i < 20; i++)
            idle(100);
        assertEquals("reader01", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals("120", ((TextView) home.findViewById(R.id.tv_user_recharge_money)).getText().toString());
        assertEquals("35", ((TextView) home.findViewById(R.id.tv_user_task_money)).getText().toString());
        AlertDialog bind = latestAlert(); // 200 coins recharged, no phone bound
        assertTrue(bind.isShowing());
        assertEquals("绑定手机", shadowOf(bind).getTitle().toString());
    }

    @Test
    public void afterLoginTheShelfShowsTheSignPanel() throws Exception {
        server.addAccount("reader01", "secret1");
        Home2Activity home = startHome(null);
        Activity login = Robolectric.buildActivity(UserOSActivity.class,
                UserOSActivity.getPageIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        ((EditText) login.findViewById(R.id.et_account_name)).setText("reader01");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 30; i++)
            idle(100);
        View sign = home.findViewById(R.id.guide_sign_layout);
        assertTrue(sign.isShown());
        assertNotNull(TorsaZaAppTest.find(sign, "已连续签到0天"));
    }

    @Test
    public void booksRemovedOnTheServerLeaveTheShelfAtTheLoginRefresh() throws Exception {
        keptLogin();
        for (int b = 1001; b <= 1005; b++) // shelved on another device: records 1 to 5
            new URL(base + "v1/user/?op=adduseronlinebookshelf&bkid=" + b + "&tk=" + server.loginToken("reader01")).openStream().close();
        Home2Activity home = startHome(null);
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        assertEquals(6, list.getAdapter().getCount()); // five books and the shelf's footer
        // removed there: all but 1003 (records 1, 2, 4 and 5)
        new URL(base + "v1/user/?op=deleteuseronlinebookshelf&bsids=1,2,4,5&tk=" + server.loginToken("reader01")).openStream().close();
        new UserLogingRegisterManager(home).updateShelfBooks(); // as a login refreshes the shelf
        // the main looper runs without pause, so the shelf refresh runs the moment the sync posts it
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && list.getAdapter().getCount() != 2; )
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        item(list, 0, R.id.tv_title, "雪线以北");
        assertEquals(1, ApplicationInfo.cloudHistory.size());
        assertEquals(1003, ApplicationInfo.cloudHistory.get(0).netBookId);
    }

    @Test
    public void aCloudBookStillBeingWrittenShowsWhenItWasLastUpdated() throws Exception {
        keptLogin();
        new java.net.URL(base + "v1/user/?op=adduseronlinebookshelf&bkid=1002&tk=" + server.loginToken("reader01"))
                .openStream().close(); // shelved on another device
        Home2Activity home = startHome(null);
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        View row = list.getAdapter().getView(0, null, list); // 灯塔守望者
        String desc = ((TextView) row.findViewById(R.id.tv_desc)).getText().toString();
        assertTrue(desc, desc.matches("\\d{4}-\\d{2}-\\d{2}更新：第2章 "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCloudBookShowsItsCoverFromTheServer() throws Exception {
        keptLogin();
        new java.net.URL(base + "v1/user/?op=adduseronlinebookshelf&bkid=1002&tk=" + server.loginToken("reader01"))
                .openStream().close();
        Home2Activity home = startHome(null);
        AbsListView list = (AbsListView) home.findViewById(R.id.list_bookshelf);
        ImageView cover = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.img); // 灯塔守望者
        // the served cover of 1002 (stubs/data/books/1002/cover.png) is blue
        assertTrue(until(() -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == 0xff2f5f9f));
    }

    @Test
    public void theShelfOfCloudAndLocalBooksLeavesTheLocalReadHistoryLocal() throws Exception {
        keptLogin();
        new URL(base + "v1/user/?op=adduseronlinebookshelf&bkid=1002&tk=" + server.loginToken("reader01")).openStream().close();
        addBooks(book("三国.txt", "第一回 宴桃园豪杰三结义"));
        Home2Activity home = startHome(null);
        assertEquals(3, ((AbsListView) home.findViewById(R.id.list_bookshelf)).getAdapter().getCount()); // both and the footer
        assertEquals(1, ApplicationInfo.history.size()); // the read history that imports and the reader save
    }

    private static void download(DownloadTask task) throws Exception {
        DownloadService.instance().addTask(task);
        DownloadService.instance().scheduleTask();
        for (int i = 0; i < 150 && task.status != DownloadTask.STATUS_FINISHED; i++)
            idle(100);
        idle(500);
        assertNotNull(ApplicationInfo.history.find(new BookUrl(task.savePath)));
    }

    @Test
    public void aBookDownloadedInTheDownloadCentreIsAddedToTheShelf() throws Exception {
        Home2Activity home = startHome(null);
        download(new DownloadTask(base + "cdn/1001/100101.txt", StorageService.getBookShelfDir() + "/春雨.txt", "春雨"));
        item((AbsListView) home.findViewById(R.id.list_bookshelf), 0, R.id.tv_title, "春雨");

        // a book's second volume in the KEB format
        DownloadTask keb = new DownloadTask(base + "cdn/1001/100102.txt", StorageService.getBookShelfDir() + "/夏夜.keb", "夏夜");
        NBSBookVolume vol = new NBSBookVolume();
        vol.index = 1;
        vol.name = "夏夜";
        keb.tag = vol;
        download(keb);
        item((AbsListView) home.findViewById(R.id.list_bookshelf), 0, R.id.tv_title, "夏夜");
    }

    @Test
    public void backOnTheHomeAsksBeforeQuitting() throws Exception {
        Home2Activity home = startHome(null);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        AlertDialog ask = latestAlert();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(home.isFinishing());
    }

    /** The dialog of this kind that shows, or null. */
    private static <T extends Dialog> T shown(Class<T> kind) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (kind.isInstance(d) && d.isShowing())
                return kind.cast(d);
        return null;
    }

    @Test
    public void theServersOnlineConfigShowsTheWelfareDialogAtStart() throws Exception {
        server.setConfig("SHOW_FULI_BAIDU", "1");
        startHome(null);
        assertNotNull(shown(FuliDialog.class));
        assertTrue(StorageService.instance().loadKeyConfig().isShowBaiduFuli()); // kept for the next start
    }

    @Test
    public void theFirstStartAsksForTheRoleAndOnceChosenNoMoreAndTheLoggedInProfileShowsIt() throws Exception {
        startHome(null);
        shown(RoleSelectDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 女生
        idle(10);
        assertEquals("girl", RoleActivity.loadUserData(RuntimeEnvironment.getApplication()).channel);
        server.stop();
        setUp();
        keptLogin();
        Home2Activity home = startHome(null);
        assertNull(shown(RoleSelectDialog.class));
        assertTrue(until(() -> RoleActivity.loadUserData(home).uploaded));
        home.findViewById(R.id.txt_toolbar).findViewById(R.id.item_2).performClick();
        for (int i = 0; i < 20; i++)
            idle(100);
        home.findViewById(R.id.user_head_logo).performClick();
        Activity profile = Robolectric.buildActivity(UserInfoEditActivity.class, nextStarted(home)).setup().get();
        assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
    }

    @Test
    public void aNewAccountGetsTheGiftDialogTheGiftAndTheNewUsersBooks() throws Exception {
        Home2Activity home = startHome(null);
        Activity register = Robolectric.buildActivity(UserOSActivity.class, UserOSActivity.getPageIntent(home, 1)).setup().get();
        ((EditText) register.findViewById(R.id.et_account_name)).setText("newreader");
        ((EditText) register.findViewById(R.id.et_register_password)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(until(() -> register.isFinishing()));
        assertNotNull(shown(SignNewUserDlg.class));
        assertTrue(until(() -> StorageService.instance().getBookNetMark("newreader", 1001) != null
                || StorageService.instance().getBookNetMark("newreader", 1002) != null));
        home.findViewById(R.id.txt_toolbar).findViewById(R.id.item_2).performClick();
        TextView reward = (TextView) home.findViewById(R.id.tv_user_task_money);
        assertTrue(until(() -> "100".equals(reward.getText().toString()))); // welfare.json's newUserPot
    }

    @Test
    public void aNewAccountOfAGirlGetsTheGirlsBooksOnly() throws Exception {
        Home2Activity home = startHome(null);
        shown(RoleSelectDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 女生
        idle(10);
        Activity register = Robolectric.buildActivity(UserOSActivity.class, UserOSActivity.getPageIntent(home, 1)).setup().get();
        ((EditText) register.findViewById(R.id.et_account_name)).setText("newreader");
        ((EditText) register.findViewById(R.id.et_register_password)).setText("secret1");
        register.findViewById(R.id.btn_register).performClick();
        assertTrue(until(() -> StorageService.instance().getBookNetMark("newreader", 1003) != null));
        for (int i = 0; i < 10; i++)
            idle(100);
        assertNull(StorageService.instance().getBookNetMark("newreader", 1001)); // 1001 is the boys' (cv xrtjnp)
    }

    @Test
    public void aTappedPushOpensTheHomeWhichOpensItsStorePage() throws Exception {
        UMessage push = new UMessage();
        push.extra = new HashMap<String, String>();
        push.extra.put("url", base + "store/index");
        push.extra.put("type", "-1");
        new PushNotificationClickHandler(RuntimeEnvironment.getApplication()).handleMessage(RuntimeEnvironment.getApplication(), push);
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Home2Activity.class.getName(), tapped.getComponent().getClassName());
        Home2Activity home = startHome(tapped);
        Intent store = nextStarted(home);
        assertEquals(OnlineBookStoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(base + "store/index", store.getStringExtra("IP_WAP_URL"));
    }

    @Test
    public void aTappedPushOfAWebPageWhoseAddressHasEscapesOpensThatPage() throws Exception {
        UMessage push = new UMessage();
        push.extra = new HashMap<String, String>();
        push.extra.put("url", base + "store/index?kw=%E4%B8%89");
        push.extra.put("type", "1");
        new PushNotificationClickHandler(RuntimeEnvironment.getApplication()).handleMessage(RuntimeEnvironment.getApplication(), push);
        Home2Activity home = startHome(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent store = nextStarted(home);
        assertEquals(OnlineBookStoreActivity.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getStringExtra("IP_WAP_URL").startsWith(base + "store/index?kw=%E4%B8%89&ak=tkr_android&"));
    }

    @Test
    public void aPushedPageGetsTheLoginTokenOnlyOnTheBookServer() throws Exception {
        Home2Activity home = startHome(new Intent().putExtra("flag", "1").putExtra("url", "http://pages.example.org/news"));
        String outside = nextStarted(home).getStringExtra("IP_WAP_URL");
        assertTrue(outside, outside.startsWith("http://pages.example.org/news?ak=tkr_android&"));
        home.onNewIntent(new Intent().putExtra("flag", "1").putExtra("url", base + "store/index"));
        for (int i = 0; i < 10; i++)
            idle(100);
        assertTrue(nextStarted(home).getStringExtra("IP_WAP_URL").startsWith(base + "store/index?tk="));
    }
}
