package com.torsaza.framework.os.android.net.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Shared by the online-book job tests: the stand-in server with reader01 logged in, as the start-up leaves it.
public final class OnlineJobs {

    // the store page's JSON for book 1003 (chapters 3..5 paid) with its first chapter
    public static final String BOOK_1003 = "{\"dt\":[{\"bid\":\"1003\",\"bn\":\"雪线以北\",\"vct\":5,"
            + "\"cv\":\"xrtjnvp\",\"vid\":\"100301\",\"vn\":\"第一章 出发\",\"oid\":1,\"isc\":0}]}";

    public static BookServer start() throws Exception {
        BookServer server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        StorageService.stopService();
        forgetBooks();
        ApplicationInfo.exitTime = -1;
        ApplicationInfo.setting = null;
        ApplicationInfo.history = null;
        ApplicationInfo.cloudHistory = null;
        ApplicationInfo.nbsApi = new NBSApi();
        NBSLoginInfo info = new NBSLoginInfo();
        info.token = server.loginToken("reader01");
        info.userName = "reader01";
        info.isDeviceLoginMode = false;
        ApplicationInfo.nbsApi.setLoginInfo(info);
        ApplicationInfo.nbsApi.onCreatUserCloudBookShelfDir(StorageService.getOnlineCacheDir(), "reader01");
        ApplicationInfo.startService(RuntimeEnvironment.getApplication());
        ApplicationInfo.loadConfig(RuntimeEnvironment.getApplication());
        ApplicationInfo.loadHistory(RuntimeEnvironment.getApplication());
        ApplicationInfo.loadCloud(RuntimeEnvironment.getApplication(), "reader01");
        return server;
    }

    /** A new process: no online book loaded yet (the statics outlive a test). */
    public static void forgetBooks() throws Exception {
        java.lang.reflect.Field books = com.torsaza.framework.model.file.format.online.BookInfoManager.class
                .getDeclaredField("instance");
        books.setAccessible(true);
        books.set(null, null);
    }

    public static void stop(BookServer server) {
        StorageService.stopService();
        server.stop();
    }

    // lets the request threads answer and the main looper run their callbacks
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // both clocks go on by ms: the server's replies take real time, the app's posted steps take looper time
        for (long idled = 0; idled < ms || System.currentTimeMillis() < end; idled += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    public static TorsaZaApp reader(Intent intent) throws Exception {
        TorsaZaApp app = Robolectric.buildActivity(TorsaZaApp.class, intent).setup().get();
        View decor = app.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        settle(1500);
        return app;
    }

    /** The text the reader paints for its current page. */
    public static String screen(TorsaZaApp app) {
        final StringBuilder sb = new StringBuilder();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, android.graphics.Paint p) { sb.append(t).append('|'); }
            @Override public void drawText(char[] t, int i, int n, float x, float y, android.graphics.Paint p) { sb.append(t, i, n); }
            @Override public void drawText(String t, int s, int e, float x, float y, android.graphics.Paint p) { sb.append(t, s, e); }
            @Override public void drawText(CharSequence t, int s, int e, float x, float y, android.graphics.Paint p) { sb.append(t, s, e); }
        };
        draw(app, canvas);
        return sb.toString();
    }

    // one frame of the reader's view, as the screen draws it (a page-turn animation ends on a drawn frame)
    static void draw(TorsaZaApp app, android.graphics.Canvas canvas) {
        try {
            Object view = ((com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame) app.findViewById(
                    com.torsaza.framework.hd.R.string.app_name)).getKJFileView();
            java.lang.reflect.Method draw = com.torsaza.framework.os.android.ui.main.AndroidKJFileView.class
                    .getDeclaredMethod("drawViewer", android.graphics.Canvas.class);
            draw.setAccessible(true);
            draw.invoke(view, canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void tap(TorsaZaApp app, int x, int y) throws Exception {
        View v = ((com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame) app.findViewById(
                com.torsaza.framework.hd.R.string.app_name)).getKJFileView();
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle(1500);
        for (int i = 0; i < 3; i++) {
            draw(app, new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
            settle(300);
        }
    }

    /** A volume key press: KEYCODE_VOLUME_DOWN turns to the next page, KEYCODE_VOLUME_UP to the previous. */
    public static void key(TorsaZaApp app, int code) throws Exception {
        app.onKeyDown(code, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        app.onKeyUp(code, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        settle(1500);
        for (int i = 0; i < 3; i++) {
            draw(app, new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
            settle(300);
        }
    }

    /** Collects the book (the store page's JSON) to the cloud shelf, then opens it from the shelf in the reader. */
    public static TorsaZaApp collectAndOpen(String json) throws Exception {
        Activity a = host();
        ChargeCenter center = new ChargeCenter(a);
        center.CollectBook(json);
        settle(1500);
        long bid = Long.parseLong(new org.json.JSONObject(json).getJSONArray("dt").getJSONObject(0).getString("bid"));
        center.BookshelfOpen(a, bid, null, false);
        settle(1500);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(TorsaZaApp.class.getName(), intent.getComponent().getClassName());
        return reader(intent);
    }

    /** A page of the server as the web view gets it. */
    public static String page(String url) throws java.io.IOException {
        java.io.InputStream in = new java.net.URL(url).openStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }
}
