package com.torsaza.framework.os.android.thirdpartyreader.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import static com.torsaza.framework.os.android.ui.main.TorsaZaAppTest.find;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivity;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivityTest;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.OnlineJobs;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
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

// A Wo- or He-sourced book opened from the book store (ChargeCenter.OnlineRead, cprs 3) shows its chapter text in
// the reader.
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBookReadTest {

    private ThirdReaderServer server;
    private TorsaZaApp reader;

    @Before
    public void setUp() throws Exception {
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

    /** Opens the book from the store (cprs 3, first chapter) and returns the text the reader shows. */
    private String readFromStore(String id, String name, String woid, String heid, String expected) throws Exception {
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        StorageService.startService(store);
        ApplicationInfo.applyConfig(store);
        ApplicationInfo.loadHistory(store);

        NBSBookInfo book = new NBSBookInfo();
        book.id = id;
        book.name = name;
        book.cprs = 3;
        book.woid = woid;
        book.cwoid = woid == null ? null : "1089";
        book.heid = heid;
        NBSBookVolume first = new NBSBookVolume();
        first.index = 0;
        book.vols = new NBSBookVolumeSet();
        book.vols.add(first);
        new ChargeCenter(store).OnlineRead(book);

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
        String text = readFromStore("5001", "江城旧事", "wo2001", null, "船夫老周");
        assertTrue(text, text.contains("清晨的渡口笼在薄雾里，船夫老周把缆绳绕上木桩。"));
    }

    @Test
    public void heBookOpensInTheReaderWithItsChapterText() throws Exception {
        String text = readFromStore("6001", "星河信使", null, "he3001", "陌生的信号");
        assertTrue(text, text.contains("深夜，观测站的屏幕上跳出一串陌生的信号。"));
    }

    @Test
    public void woBookChapterScreenListsItsChapters() throws Exception {
        BookServer books = OnlineJobs.start(); // the chapter screen needs a logged-in user
        try {
            readFromStore("5001", "江城旧事", "wo2001", null, "船夫老周");
            MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class,
                    MChapterActivityTest.openChapters(reader).intent).setup().get();
            idle(50);
            View screen = chapters.getWindow().getDecorView();
            assertNotNull(find(screen, "第一章 渡口"));
            assertNotNull(find(screen, "第四章 归舟"));
        } finally {
            OnlineJobs.stop(books);
        }
    }
}
