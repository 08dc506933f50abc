package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.ui.activity.UserOSActivityTest;
import com.torsaza.framework.os.android.net.util.OnlineJobs;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OnlineBookStoreActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = WebJobs.startServerAndLogin();
    }

    @After
    public void tearDown() {
        WebJobs.stop(server);
    }

    private ActivityController<OnlineBookStoreActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineBookStoreActivity.class);
        intent.putExtra("IP_WAP_URL", url);
        return Robolectric.buildActivity(OnlineBookStoreActivity.class, intent).setup();
    }

    @Test
    public void aPayPageClosesOnTheRechargeBroadcast() {
        OnlineBookStoreActivity activity = open(ApplicationInfo.nbsApi.getPayWay(RuntimeEnvironment.getApplication())).get();
        assertFalse(activity.isFinishing());

        OnlineBookStoreActivity.sendCloseRechargeWap(activity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(OnlineBookStoreActivity.rechargeCode, shadowOf(activity).getResultCode());
    }

    @Test
    public void theBridgesCollectBookPutsTheBookOnTheShelf() throws Exception {
        OnlineBookStoreActivity activity = open(NBSConstant.URL_BOOK_STORE + "BookDetail/Index/1001.chtml").get();
        WebJobs.settle(500);

        new JSCatch(activity).CollectBook("1001", "{\"dt\":[{\"bid\":\"1001\",\"bn\":\"山居小记\",\"vct\":3,"
                + "\"cv\":\"xrtjnp\",\"vid\":\"100101\",\"vn\":\"第一章 春雨\",\"oid\":1,\"isc\":0}]}");
        WebJobs.settle(1500);

        assertEquals("收藏成功，可在书架中阅读", ShadowToast.getTextOfLatestToast());
        // then the server's details of the book are kept with it on the shelf (1001 is finished: es e)
        assertEquals("e", com.torsaza.framework.os.android.ui.main.config.StorageService.instance()
                .getBookEs(ApplicationInfo.nbsApi.getUserName(), "1001"));
    }

    @Test
    public void theFreeBooksPageListsTheBooksWithNoPaidChapter() throws Exception {
        String page = com.torsaza.framework.os.android.net.util.OnlineJobs.page(
                ApplicationInfo.nbsApi.getFreeBookUrl(RuntimeEnvironment.getApplication()));
        assertTrue(page, page.contains("山居小记"));
        assertFalse(page.contains("雪线以北"));
    }

    @Test
    public void theBridgesOnlineReadOpensTheBookInTheReader() throws Exception {
        OnlineBookStoreActivity activity = open(NBSConstant.URL_BOOK_STORE + "BookDetail/Index/1001.chtml").get();
        WebJobs.settle(1600); // the bridge drops a second call within 1.5 s

        new JSCatch(activity).OnlineRead("1001", "{\"dt\":[{\"bid\":\"1001\",\"bn\":\"山居小记\",\"vct\":3,"
                + "\"cv\":\"xrtjnp\",\"vid\":\"100101\",\"vn\":\"第一章 春雨\",\"oid\":1,\"isc\":0}]}");
        WebJobs.settle(2000);

        ShadowActivity.IntentForResult reader = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TorsaZaApp.class.getName(), reader.intent.getComponent().getClassName());
        assertEquals(102, reader.requestCode);
    }

    @Test
    public void aBookDownloadableWholeOffersItOnItsPageAndItsKebGoesToTheShelf() throws Exception {
        String detail = NBSConstant.URL_BOOK_STORE + "BookDetail/Index/";
        assertFalse(OnlineJobs.page(detail + "1002.chtml").contains("WholeRead"));
        StorageService.initAppRootDir(); // the start makes the folders and the web images' cache
        com.torsaza.framework.hd.core.storage.CacheDirectory.root = StorageService.getCacheDir() + "/";
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get(); // its shelf sees the download end
        OnlineBookStoreActivity activity = open(detail + "1001.chtml").get();
        WebJobs.settle(1600); // the bridge drops a second call within 1.5 s
        // the page's 整本下载 button: tkr.WholeRead(bid, json)
        Matcher button = Pattern.compile("tkr\\.WholeRead\\('(\\d+)','([^']*)'\\)\">整本下载").matcher(
                OnlineJobs.page(detail + "1001.chtml").replace("&quot;", "\""));
        assertTrue(button.find());

        new JSCatch(activity).WholeRead(button.group(1), button.group(2));
        WebJobs.settle(1500);
        View buy = ShadowDialog.getLatestDialog().findViewById(R.id.pay_recharge);
        assertTrue(buy.isShown());
        buy.performClick();

        File keb = new File(StorageService.getBookShelfDir(), "山居小记.keb"); // the shelf folder
        assertTrue(UserOSActivityTest.until(() -> keb.length() > 0));
        // the book's cover (the server's fm) is put in the cover folder under the volume's name
        File cover = new File(StorageService.getCoverfDir(), "山居小记.png");
        assertTrue(UserOSActivityTest.until(cover::isFile));
        assertEquals(new File("stubs/data/books/1001/cover.png").length(), cover.length());
        org.simple.eventbus.EventBus.getDefault().unregister(home);
    }

    @Test
    public void theBridgesPayReachesThePaySdkWhichAnswersUnpaid() throws Exception {
        OnlineBookStoreActivity activity = open(ApplicationInfo.nbsApi.getPayWay(RuntimeEnvironment.getApplication())).get();
        WebJobs.settle(1600); // the bridge drops a second call within 1.5 s

        new JSCatch(activity).Pay("{\"channalId\":2,\"channal\":\"alipay\",\"money\":10,\"bookMoney\":1000,"
                + "\"user_id\":\"reader01\"}");
        WebJobs.settle(2000);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付未完成"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSignPagesShareGiftWaitsForACompletedShare() throws Exception {
        OnlineBookStoreActivity activity = open(ApplicationInfo.nbsApi.getActivityUrl(RuntimeEnvironment.getApplication(), "User/Signin")).get();
        WebJobs.settle(1600); // the bridge drops a second call within 1.5 s
        // QQ is installed; its share (the stand-in) fails
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(qq, launcher);

        new JSCatch(activity).OnSignPageShare("{\"dt\":[{\"bid\":\"1001\",\"bn\":\"山居小记\",\"vct\":3,"
                + "\"cv\":\"xrtjnp\",\"vid\":\"100101\",\"vn\":\"第一章 春雨\",\"oid\":1,\"isc\":0}]}");
        WebJobs.settle(1500);
        View qzone = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qzone);
        assertTrue(qzone.isShown());
        qzone.performClick();
        WebJobs.settle(1500);

        assertEquals(activity.getString(R.string.share_toast_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getBalance("reader01")[1]);
    }

    @Test
    public void openedFromMyAppBackClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineBookStoreActivity.class)
                .setData(android.net.Uri.parse("tkr://app/ebook/1001"));
        OnlineBookStoreActivity activity = Robolectric.buildActivity(OnlineBookStoreActivity.class, intent).setup().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBridgesUserLoginReachesChargeCentersLogin() {
        OnlineBookStoreActivity activity = open(NBSConstant.URL_BOOK_STORE + "user/index").get();
        JSCatch bridge = new JSCatch(activity);

        bridge.UserLogin();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserInfoEditActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(21147, started.requestCode);
    }

    @Test
    public void theBridgesAreGivenToTheStoresOwnPagesOnly() {
        OnlineBookStoreActivity activity = open("http://pages.example.org/news").get(); // as an outside push opens it
        android.webkit.WebView web = activity.wap.getWebView();
        assertNull(shadowOf(web).getJavascriptInterface("tkr"));
        assertNull(shadowOf(web).getJavascriptInterface("onet"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NBSConstant.URL_BOOK_STORE + "user/index"); // a link
        assertTrue(shadowOf(web).getJavascriptInterface("tkr") instanceof JSCatch);
        assertNotNull(shadowOf(web).getJavascriptInterface("onet"));
    }
}
