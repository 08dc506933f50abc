package com.torsaza.framework.os.android.thirdpartyreader.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import static com.torsaza.framework.os.android.ui.main.TorsaZaAppTest.find;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivity;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivityTest;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.OnlineJobs;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.stubserver.BookServer;
import com.torsaza.framework.stubserver.ThirdReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// A Wo- or He-sourced book opened from the book store (ChargeCenter.OnlineRead, cprs 3) shows its chapter text in
// the reader.
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBookReadTest {

    private ThirdReaderServer server;
    private BookServer books;
    private TorsaZaApp reader;

    @Before
    public void setUp() throws Exception {
        books = OnlineJobs.start();
        server = new ThirdReaderServer(new File("stubs/data"));
        server.start();
        RuqestUtlisWoReader.setBaseUrl(server.woBaseUrl());
        RuqestUtlisHeReader.HE_BASE_URL = server.heBaseUrl();
        // a token of an earlier server run is unknown to this one
        ThridPartyStaticManger.setWo_Token_Acess(null);
    }

    @After
    public void tearDown() {
        server.stop();
        OnlineJobs.stop(books);
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static String screen(TorsaZaApp app) throws Exception {
        final StringBuilder sb = new StringBuilder();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, android.graphics.Paint p) { sb.append(t); }
            @Override public void drawText(char[] t, int i, int n, float x, float y, android.graphics.Paint p) { sb.append(t, i, n); }
            @Override public void drawText(String t, int s, int e, float x, float y, android.graphics.Paint p) { sb.append(t, s, e); }
            @Override public void drawText(CharSequence t, int s, int e, float x, float y, android.graphics.Paint p) { sb.append(t, s, e); }
        };
        java.lang.reflect.Method draw = com.torsaza.framework.os.android.ui.main.AndroidKJFileView.class
                .getDeclaredMethod("drawViewer", android.graphics.Canvas.class);
        draw.setAccessible(true);
        draw.invoke(((AndroidKJFileViewFrame) app.findViewById(R.string.app_name)).getKJFileView(), canvas);
        return sb.toString();
    }

    /** Opens the book from its store page's 在线阅读 (cprs 3) and returns the text the reader shows. */
    private String readFromStore(String id, String expected) throws Exception {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationInfo.applyConfig(store);
        String page = OnlineJobs.page(NBSConstant.URL_BOOK_STORE + "BookDetail/Index/" + id + ".chtml");
        Matcher read = Pattern.compile("tkr.OnlineRead\\('" + id + "','([^']*)'\\)").matcher(page);
        assertTrue(page, read.find());
        new ChargeCenter(store).OnlineRead(Html.fromHtml(read.group(1), 0).toString());

        Intent reader = null;
        for (int i = 0; i < 200 && reader == null; i++) {
            idle(1);
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
            reader = started == null ? null : started.intent;
        }
        assertNotNull(reader);
        ActivityController<TorsaZaApp> c = Robolectric.buildActivity(TorsaZaApp.class, reader).setup();
        this.reader = c.get();
        View decor = c.get().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        String text = "";
        for (int i = 0; i < 100 && !text.contains(expected); i++) {
            idle(2);
            text = screen(c.get());
        }
        return text;
    }

    @Test
    public void woBookOpensInTheReaderWithItsChapterText() throws Exception {
        String text = readFromStore("1004", "船夫老周");
        assertTrue(text, text.contains("清晨的渡口笼在薄雾里，船夫老周把缆绳绕上木桩。"));
    }

    @Test
    public void heBookOpensInTheReaderWithItsChapterText() throws Exception {
        String text = readFromStore("1005", "陌生的信号");
        assertTrue(text, text.contains("深夜，观测站的屏幕上跳出一串陌生的信号。"));
    }

    @Test
    public void woBookChapterScreenListsItsChapters() throws Exception {
        readFromStore("1004", "船夫老周");
        MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class,
                MChapterActivityTest.openChapters(reader).intent).setup().get();
        idle(50);
        View screen = chapters.getWindow().getDecorView();
        assertNotNull(find(screen, "第一章 渡口"));
        assertNotNull(find(screen, "第四章 归舟"));
    }

    @Test
    public void woBookPutOnTheShelfOpensItsSecondChapterFromTheChapterScreen() throws Exception {
        Matcher collect = Pattern.compile("tkr.CollectBook\\('1004','([^']*)'\\)")
                .matcher(OnlineJobs.page(NBSConstant.URL_BOOK_STORE + "BookDetail/Index/1004.chtml"));
        assertTrue(collect.find()); // 加入书架, then opened from the shelf
        reader = OnlineJobs.collectAndOpen(Html.fromHtml(collect.group(1), 0).toString());
        org.robolectric.shadows.ShadowActivity.IntentForResult started = MChapterActivityTest.openChapters(reader);
        MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class, started.intent).setup().get();
        OnlineJobs.settle(1500);
        View second = (View) find(chapters.getWindow().getDecorView(), "第二章 老街").getParent();
        android.widget.ListView list = (android.widget.ListView) second.getParent();
        assertTrue(second.isShown());
        list.performItemClick(second, list.getPositionForView(second), 0);
        OnlineJobs.settle(1500);
        shadowOf(reader).receiveResult(started.intent, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        OnlineJobs.settle(1500);
        assertTrue(screen(reader).contains("老街的石板路被雨水洗得发亮。"));
    }

    @Test
    public void woBookOnTheShelfTurnsToItsNextChapterByTheMenu() throws Exception {
        Matcher collect = Pattern.compile("tkr.CollectBook\\('1004','([^']*)'\\)")
                .matcher(OnlineJobs.page(NBSConstant.URL_BOOK_STORE + "BookDetail/Index/1004.chtml"));
        assertTrue(collect.find());
        reader = OnlineJobs.collectAndOpen(Html.fromHtml(collect.group(1), 0).toString());
        OnlineJobs.tap(reader, 360, 640);
        View next = find(reader.getWindow().getDecorView(), "下一章");
        assertTrue(next.isShown());
        next.performClick();
        OnlineJobs.settle(1500);
        assertTrue(screen(reader).contains("老街的石板路被雨水洗得发亮。"));
    }
}
