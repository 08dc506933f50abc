package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaza.framework.os.android.ui.main.TorsaZaAppTest.find;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.util.OnlineJobs;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// The chapter screen the reader opens from its menu (目录).
@RunWith(RobolectricTestRunner.class)
public class MChapterActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = OnlineJobs.start();
    }

    @After
    public void tearDown() {
        OnlineJobs.stop(server);
    }

    // the bought mark beside a chapter's name
    static String row(View screen, String chapter) {
        ViewGroup row = (ViewGroup) find(screen, chapter).getParent();
        return String.valueOf(((TextView) row.findViewById(R.id.tv_chapter_state)).getText());
    }

    static ListView list(View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The reader's menu -> 目录: the chapter screen, built from the intent the reader started. */
    public static ShadowActivity.IntentForResult openChapters(TorsaZaApp app) throws Exception {
        OnlineJobs.tap(app, 360, 640);
        java.lang.reflect.Field f = com.torsaza.framework.hd.os.android.net.util.JSCatch.class.getDeclaredField("clickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        find(app.getWindow().getDecorView(), "目录").performClick();
        OnlineJobs.settle(300);
        return shadowOf(app).getNextStartedActivityForResult();
    }

    @Test
    public void onlineChapterListShowsBoughtMarksAndJumpsToThePickedChapter() throws Exception {
        server.setBalance("reader01", 100, 0);
        TorsaZaApp app = OnlineJobs.collectAndOpen(OnlineJobs.BOOK_1003);
        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_DOWN);
        OnlineJobs.key(app, KeyEvent.KEYCODE_VOLUME_DOWN);
        Dialog price = ShadowDialog.getLatestDialog();
        price.findViewById(R.id.pay_recharge).performClick(); // buy chapter 3
        OnlineJobs.settle(2000);

        ShadowActivity.IntentForResult started = openChapters(app);
        MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class, started.intent).setup().get();
        OnlineJobs.settle(1500);
        View screen = chapters.getWindow().getDecorView();
        assertEquals("[免费]", row(screen, "第二章 雪线"));
        assertEquals("[已付费]", row(screen, "第三章 山口"));
        assertEquals("", row(screen, "第四章 营地"));

        ListView lv = list(screen);
        View first = (View) find(screen, "第一章 出发").getParent();
        lv.performItemClick(first, lv.getPositionForView(first), 0);
        OnlineJobs.settle(500);
        assertTrue(chapters.isFinishing());
        shadowOf(app).receiveResult(started.intent, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        OnlineJobs.settle(1500);
        assertTrue(OnlineJobs.screen(app).contains("小队从山脚出发"));
    }

    @Test
    public void localBookChapterListIsBuiltFromItsChapterHeadings() throws Exception {
        java.io.File f = new java.io.File(java.nio.file.Files.createTempDirectory("tonline").toFile(), "旧书.txt");
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 3; i++)
            text.append("第").append("一二三".charAt(i - 1)).append("章 标题").append(i).append("\r\n正文").append(i).append("。\r\n");
        java.nio.file.Files.write(f.toPath(), text.toString().getBytes("UTF-8"));
        android.app.Activity caller = OnlineJobs.host();
        com.torsaza.framework.os.android.ui.page.TorsaZaLauncher.launch(caller, f.getPath(), -1, 102);
        TorsaZaApp app = OnlineJobs.reader(shadowOf(caller).getNextStartedActivityForResult().intent);

        ShadowActivity.IntentForResult started = openChapters(app);
        MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class, started.intent).setup().get();
        OnlineJobs.settle(1500);
        chapters.findViewById(R.id.drop_down_list_view).performClick();
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("按“章”生成目录", choose.getListView().getItemAtPosition(1));
        shadowOf(choose).clickOnItem(1);
        OnlineJobs.settle(1500);
        View screen = chapters.getWindow().getDecorView();
        assertNotNull(find(screen, "共3章"));
        assertNotNull(find(screen, "第一章 标题1"));
        assertNotNull(find(screen, "第三章 标题3"));
    }

    @Test
    public void aChapterScreenRestoredAfterItsProcessDiedClosesWithoutABook() throws Exception {
        com.torsaza.framework.hd.os.android.model.ApplicationInfo.doc = null; // statics died with the process
        MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class).setup(new android.os.Bundle()).get();
        assertTrue(chapters.isFinishing());
    }

    // the bookmark tab's menu (添加书签, 清空书签): a cleared list shows no rows of the old bookmarks
    @Test
    public void clearingBookmarksLeavesNoRows() throws Exception {
        TorsaZaApp app = OnlineJobs.collectAndOpen(OnlineJobs.BOOK_1003);
        MChapterActivity chapters = Robolectric.buildActivity(MChapterActivity.class, openChapters(app).intent).setup().get();
        OnlineJobs.settle(1500);
        find(chapters.getWindow().getDecorView(), "书签").performClick();
        for (int item = 0; item < 2; item++) {
            chapters.findViewById(R.id.action_image_3).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
            ListView menu = list(shadowOf(chapters.getApplication()).getLatestPopupWindow().getContentView());
            menu.performItemClick(null, item, item);
            OnlineJobs.settle(300);
            assertEquals(1 - item, chapters.bookmarkPage.getListView().getAdapter().getCount());
        }
    }
}
