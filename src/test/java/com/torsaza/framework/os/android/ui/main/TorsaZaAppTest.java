package com.torsaza.framework.os.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.ui.activity.InnerFileActivity;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivity;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextRange;
import com.torsaza.framework.os.android.ui.activity.KRSettingActivity;
import com.torsaza.framework.os.android.ui.page.TorsaZaLauncher;
import com.torsaza.framework.os.android.vicereading.ReadingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The reader screen's jobs, started as the shelf starts it: TorsaZaLauncher.launch(activity, path, id, 102). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class TorsaZaAppTest {

    /** 200 short chapters "第N章 / 这是第N章的正文，needleN。" in UTF-8: several pages. */
    static File book() throws Exception {
        File f = new File(Files.createTempDirectory("treader").toFile(), "小书.txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 200; i++) sb.append("第" + i + "章\r\n这是第" + i + "章的正文，needle" + i + "。\r\n");
        FileOutputStream out = new FileOutputStream(f);
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        return f;
    }

    static void zip(File f, String... namesAndTexts) throws Exception {
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            z.putNextEntry(new ZipEntry(namesAndTexts[i]));
            z.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            z.closeEntry();
        }
        z.close();
    }

    /** A RAR 4 archive of stored (-m0) files: marker, archive header, then a file header and the bytes of each. */
    static void rar(File f, String... namesAndTexts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{'R', 'a', 'r', '!', 0x1A, 7, 0});
        rarBlock(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            byte[] name = namesAndTexts[i].getBytes("UTF-8"), data = namesAndTexts[i + 1].getBytes("UTF-8");
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteBuffer h = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt(data.length).putInt(data.length).put((byte) 2).putInt((int) crc.getValue()).putInt(0)
                    .put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
            rarBlock(out, 0x74, 0x8000, h.array());
            out.write(data);
        }
        Files.write(f.toPath(), out.toByteArray());
    }

    static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(7 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        crc.update(b.array(), 2, b.capacity() - 2);
        b.putShort(0, (short) crc.getValue());
        out.write(b.array(), 0, b.capacity());
    }

    static ActivityController<TorsaZaApp> open(String path) {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationInfo.applyConfig(shelf); // what the splash does before the shelf opens a book
        ApplicationInfo.loadHistory(shelf);
        TorsaZaLauncher.launch(shelf, path, -1, 102);
        Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
        ActivityController<TorsaZaApp> c = Robolectric.buildActivity(TorsaZaApp.class, intent).setup();
        idle();
        return c;
    }

    static void idle() {
        for (int i = 0; i < 16; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The menus drop taps within 1.5 s of the last (JSCatch.isJustClick, on the real clock): let that pass. */
    static void waitOutRepeatGuard() throws Exception {
        Field f = JSCatch.class.getDeclaredField("clickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
    }

    static void click(View v) throws Exception {
        assertTrue(v + " is not shown", v.isShown());
        waitOutRepeatGuard();
        v.performClick();
        idle();
    }

    static void touch(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Where the page shows the character at byte pos of book(): the right of its box, its middle line. */
    static int[] at(TorsaZaApp app, long pos) {
        com.torsaza.framework.model.viewer.Rect r = ((TextDocument) frame(app).getKJViewer().doc)
                .getSelectionBound(new TextRange(pos, pos + 1));
        return new int[]{r.right, (r.top + r.bottom) / 2};
    }

    /** A long press on the character at pos (the reader's timer runs on the real clock), a drag to the one at toPos, the lift. */
    static void longPress(TorsaZaApp app, long pos, long toPos) throws Exception {
        View v = frame(app).getKJFileView();
        int[] p = at(app, pos);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        Thread.sleep(700);
        idle();
        p = at(app, toPos); // as it shows now: the test's window may have laid the page out again
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    static void tap(TorsaZaApp app, int x, int y) {
        touch(frame(app).getKJFileView(), x, y);
    }

    static AndroidKJFileViewFrame frame(TorsaZaApp app) {
        return (AndroidKJFileViewFrame) app.findViewById(R.string.app_name);
    }

    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The text a view paints (null: the reader's TXT page: "progress|time|title|page text"). */
    static String paint(View view, TorsaZaApp app) {
        final StringBuilder sb = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, Paint p) { sb.append(t).append('|'); }
            @Override public void drawText(char[] t, int i, int n, float x, float y, Paint p) { sb.append(t, i, n); }
            @Override public void drawText(String t, int s, int e, float x, float y, Paint p) { sb.append(t, s, e); }
            @Override public void drawText(CharSequence t, int s, int e, float x, float y, Paint p) { sb.append(t, s, e); }
        };
        if (view != null) view.draw(canvas);
        else frame(app).getKJFileView().drawViewer(canvas);
        return sb.toString();
    }

    static String screen(TorsaZaApp app) {
        return paint(null, app);
    }

    static void moreMenu(AndroidKJFileViewFrame f, String item) throws Exception {
        click(find(f, "更多"));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem m = menu.getMenu().getItem(i);
            if (item.equals(String.valueOf(m.getTitle()))) {
                waitOutRepeatGuard();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(m);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void opensTxtWithTitleAndProgress() throws Exception {
        String page = screen(open(book().getPath()).get());
        assertTrue(page, page.startsWith("0.00%|"));
        assertTrue(page, page.contains("|小书|　　第1章这是第1章的正文，needle1。"));
    }

    @Test
    public void tapAndVolumeKeyTurnThePage() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        String p1 = screen(app);
        tap(app, 680, 640); // the right column turns on, the left back (top/bottom zones only when 点击底部翻页 is on)
        String p2 = screen(app);
        assertFalse(p2, p2.contains("第1章这"));
        assertTrue(p2, p2.contains("第26章这"));
        app.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        app.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        String p3 = screen(app);
        assertNotEquals(p2.substring(0, p2.indexOf('|')), p3.substring(0, p3.indexOf('|')));
        assertTrue(p3, p3.contains("第50章这"));
        tap(app, 40, 640);
        assertTrue(screen(app), screen(app).contains("第26章这"));
        assertTrue(frame(app).getKJFileView().requestFocus()); // as when the page view holds the focus
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        screen(app); // the key is held until the turn is drawn
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertTrue(screen(app), screen(app).contains("第50章这")); // one page a press
    }

    @Test
    public void aTapShowsTheTopBarAndItsAutoScrollRuns() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        AndroidKJFileViewFrame f = frame(app);
        tap(app, 360, 1100); // the middle column
        for (String item : new String[]{"返回", "听书", "目录", "自动翻页", "更多"}) assertTrue(item, find(f, item).isShown());
        View bar = (View) find(f, "返回").getParent();
        assertTrue(bar.getTop() + "-" + bar.getBottom(), bar.getBottom() < f.getHeight() / 4); // a strip along the top: the page shows below
        click(find(f, "自动翻页"));
        assertTrue(f.getKJViewer().isAutoScrollMode());
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back stops it
        assertFalse(f.getKJViewer().isAutoScrollMode());
    }

    @Test
    public void menuOpensTheSettingsAndAFontSizeChangeLaysThePageOutAgain() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        String before = screen(app);
        tap(app, 360, 640);
        AndroidKJFileViewFrame f = frame(app);
        click(find(f, "字体"));
        for (int i = 0; i < 4; i++) click(find(f, "A+"));
        assertEquals(20, f.getKJViewer().setting.txtTheme.font.size);
        String after = screen(app);
        assertTrue(after, after.contains("第1章这"));
        assertTrue(after.length() < before.length());
        tap(app, 360, 640); // closes the font panel
        tap(app, 360, 640);
        click(find(f, "设置"));
        Intent settings = shadowOf(app).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(KRSettingActivity.class, settings).setup().get();
        assertTrue(find(page.getWindow().getDecorView(), "翻页效果").isShown());
    }

    @Test
    public void searchFindsAndJumps() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        AndroidKJFileViewFrame f = frame(app);
        tap(app, 360, 640);
        moreMenu(f, "全文搜索");
        ((TextView) f.findViewById(R.id.search_src_text)).setText("needle150");
        click(find(f, "查找"));
        String page = screen(app);
        assertTrue(page, page.contains("needle150"));
    }

    @Test
    public void bookmarkAddedShowsInTheBookmarkList() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        AndroidKJFileViewFrame f = frame(app);
        tap(app, 680, 1100);
        tap(app, 360, 640);
        moreMenu(f, "添加书签");
        tap(app, 360, 640);
        click(find(f, "目录"));
        Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
        Activity chapters = Robolectric.buildActivity(MChapterActivity.class, list).setup().get();
        click(chapters.findViewById(R.id.menu_one));
        ListView marks = (ListView) ((ViewGroup) chapters.findViewById(R.id.book_bookmark_page)).getChildAt(0);
        assertEquals(1, marks.getAdapter().getCount());
        String row = texts(marks.getChildAt(0)); // "time|page text|percent|"
        String text = row.split("\\|")[1].substring(0, 20);
        assertTrue(row, text.startsWith("第2"));
        assertTrue(row + " / " + screen(app), screen(app).replace("　", "").contains(text.replace("　", "")));
    }

    @Test
    public void leavingSavesThePositionAndReopeningReturnsToIt() throws Exception {
        String path = book().getPath();
        ActivityController<TorsaZaApp> c = open(path);
        tap(c.get(), 680, 1100);
        String left = screen(c.get());
        tap(c.get(), 360, 640);
        click(find(frame(c.get()), "返回"));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        String again = screen(open(path).get());
        assertEquals(left.substring(0, left.indexOf('|')), again.substring(0, again.indexOf('|')));
        int at = left.indexOf("小书|");
        assertEquals(left.substring(at, at + 40), again.substring(at, at + 40));
    }

    @Test
    public void longPressSelectsADragExtendsAndTheToolbarCopiesAndKeepsANote() throws Exception {
        String path = book().getPath();
        ActivityController<TorsaZaApp> c = open(path);
        AndroidKJFileViewFrame f = frame(c.get());
        longPress(c.get(), 9, 36); // from "这" to the "e" of needle1, on the first lines
        assertTrue(find(f, "复制").isShown());
        click(find(f, "复制"));
        ClipboardManager cm = (ClipboardManager) c.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("章这是第1章的正文，needle1", String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()));
        assertEquals(null, find(f, "复制"));
        longPress(c.get(), 55, 55); // "这" of the second chapter's text
        click(find(f, "批注"));
        c.pause().stop().destroy();
        TorsaZaApp again = open(path).get();
        longPress(again, 55, 55);
        assertTrue(find(frame(again), "改颜色").isShown()); // the note's own menu
    }

    @Test
    public void aLongPressSelectsInTheSlideTurnModeAfterATap() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        AndroidKJFileViewFrame f = frame(app);
        tap(app, 360, 640);
        click(find(f, "翻页"));
        click(find(f, "平移"));
        tap(app, 360, 640); // closes the panel
        longPress(app, 9, 36);
        assertTrue(find(f, "复制").isShown());
    }

    @Test
    public void epubOpens() throws Exception {
        File f = new File(book().getParentFile(), "童话.epub");
        zip(f, "mimetype", "application/epub+zip",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
                "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>小王子</dc:title></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>",
                "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>第一章</h1><p>从前有一颗小星球。</p></body></html>");
        TorsaZaApp app = open(f.getPath()).get();
        com.torsaza.framework.hd.os.android.ui.main.AndroidEpubView epub =
                (com.torsaza.framework.hd.os.android.ui.main.AndroidEpubView) frame(app).getChildAt(0);
        for (int i = 0; i < 200 && epub.getTitle() == null; i++) Thread.sleep(50); // EpubDocument reads on a thread
        idle();
        assertEquals(View.VISIBLE, epub.getVisibility());
        assertEquals("小王子", epub.getTitle());
        assertEquals("第一章从前有一颗小星球。", paint(epub.findViewById(R.id.epub_widget), null));
        // its menu offers no search: the search bar reads text documents only
        touch(epub.findViewById(R.id.epub_widget), 360, 640);
        click(find(frame(app), "更多"));
        String items = "";
        for (int i = 0; i < ShadowPopupMenu.getLatestPopupMenu().getMenu().size(); i++) items += ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(i).getTitle();
        assertTrue(items, items.contains("添加书签") && !items.contains("全文搜索"));
        app.onSearchRequested(); // nor does the search key (the system's call for it)
        idle();
        assertFalse(frame(app).findViewById(R.id.search_src_text).isShown());
    }

    @Test
    public void picturesInAFolderAndACbzTurnAndCount() throws Exception {
        File dir = new File(book().getParentFile(), "图集");
        dir.mkdir();
        File cbz = new File(dir.getParentFile(), "漫画.cbz");
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(cbz));
        for (String n : new String[]{"a.png", "b.png", "c.png"}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            Files.write(new File(dir, n).toPath(), png.toByteArray());
            z.putNextEntry(new ZipEntry(n));
            z.write(png.toByteArray());
            z.closeEntry();
        }
        z.close();
        TorsaZaApp app = open(new File(dir, "a.png").getPath()).get();
        assertTrue(screen(app), screen(app).contains("图集 (1/3)"));
        tap(app, 680, 1100);
        assertTrue(screen(app), screen(app).contains("图集 (2/3)"));
        // the shelf keeps a picture folder as "folder|picture"
        assertTrue(screen(open(dir.getPath() + "|c.png").get()).contains("图集 (3/3)"));
        app = open(cbz.getPath()).get();
        tap(app, 680, 1100);
        tap(app, 680, 1100); // a tap while the last turn still shows turns again
        assertTrue(screen(app), screen(app).contains("漫画.cbz (3/3)"));
        tap(app, 40, 150);
        assertTrue(screen(app), screen(app).contains("漫画.cbz (2/3)"));
    }

    /** The WebView's loads in order (the reader follows each page with its theme's script). */
    @Implements(WebView.class)
    public static class WebViewLoads extends ShadowWebView {
        static final List<String> urls = new ArrayList<String>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = WebViewLoads.class)
    public void htmlPagesOpenInTheWebViewAsFileUrls() throws Exception {
        File f1 = new File(book().getParentFile(), "页1.html"), f2 = new File(f1.getParentFile(), "页2.html");
        Files.write(f1.toPath(), "<html><body>一</body></html>".getBytes("UTF-8"));
        Files.write(f2.toPath(), "<html><body>二</body></html>".getBytes("UTF-8"));
        AndroidKJFileViewFrame f = frame(open(f1.getPath()).get());
        assertTrue(f.htmlView.isShown());
        assertTrue(WebViewLoads.urls.toString(), WebViewLoads.urls.contains("file://" + f1.getPath()));
        touch(f.htmlView.getWebview(), 680, 1100); // next page: past the page's end comes the next file
        assertTrue(WebViewLoads.urls.toString(), WebViewLoads.urls.contains("file://" + f2.getPath()));
    }

    @Test
    public void aFileInsideAZipIsPickedThroughInnerFileActivity() throws Exception {
        File f = new File(book().getParentFile(), "合集.zip");
        zip(f, "甲.txt", "甲书第一页的文字。", "乙.txt", "乙书第一页的文字。");
        TorsaZaApp app = open(f.getPath()).get();
        assertTrue(screen(app), screen(app).contains("甲书第一页"));
        frame(app).getKJViewer().onViewerCmd(130); // the first commit's "inner files" menu command
        idle();
        Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(InnerFileActivity.class, list).setup().get();
        ListView lv = (ListView) find(picker.getWindow().getDecorView(), "乙").getParent().getParent().getParent();
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        idle();
        assertTrue(picker.isFinishing());
        shadowOf(app).receiveResult(list, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertTrue(screen(app), screen(app).contains("乙书第一页"));
    }

    @Test
    public void aRarOpensAtItsFirstInnerText() throws Exception {
        File f = new File(book().getParentFile(), "合集.rar");
        rar(f, "a.txt", "甲书第一页的文字。", "b.txt", "乙书第一页的文字。");
        TorsaZaApp app = open(f.getPath()).get();
        assertTrue(screen(app), screen(app).contains("甲书第一页"));
        assertTrue(frame(app).getKJViewer().isFormat("RAR"));
        assertEquals(2, frame(app).getKJViewer().doc.getInnerFiles().size());
    }

    /** book.chm (made once with chmcmd): pages p1..p3 (开篇, 中篇, 终篇) in toc.hhc (after its site properties); p1 (after its DOCTYPE) links to "p3.htm#end". */
    @Test
    public void aChmOpensOnItsFirstPageAndItsLinksAndContentsOpenItsPages() throws Exception {
        File f = new File(book().getParentFile(), "三篇.chm");
        Files.copy(getClass().getResourceAsStream("book.chm"), f.toPath());
        ActivityController<TorsaZaApp> c = open(f.getPath());
        TorsaZaApp app = c.get();
        String first = "开篇\n这是第一页的正文 <甲>。\n请看第三页的结尾。";
        assertTrue(screen(app), screen(app).contains("这是第一页的正文 <甲>。"));
        int[] link = at(app, 2L * first.indexOf("三页的结尾")); // the page text is UTF-16: two bytes a character
        tap(app, link[0], link[1]);
        assertTrue(screen(app), screen(app).contains("结尾在这里") && !screen(app).contains("第一页"));

        tap(app, 360, 640);
        click(find(frame(app), "目录"));
        Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
        Activity chapters = Robolectric.buildActivity(MChapterActivity.class, list).setup().get();
        idle();
        View row = find(chapters.getWindow().getDecorView(), "中篇");
        assertTrue(texts(chapters.getWindow().getDecorView()).contains("开篇") && row.isShown());
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView lv = (ListView) row.getParent();
        assertEquals(3, lv.getCount());
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        shadowOf(app).receiveResult(list, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        idle();
        assertTrue(screen(app), screen(app).contains("这是第二页的正文"));

        tap(app, 360, 640);
        click(find(frame(app), "返回"));
        c.pause().stop().destroy();
        String again = screen(open(f.getPath()).get());
        assertTrue(again, again.contains("这是第二页的正文"));
    }

    @Test
    public void aMissingFileOrAnUnreadFormatShowsTheFailureToast() throws Exception {
        File dir = book().getParentFile();
        Files.write(new File(dir, "书.umd").toPath(), "not read".getBytes("UTF-8"));
        for (String path : new String[]{new File(dir, "没有.txt").getPath(), new File(dir, "书.umd").getPath()}) {
            ShadowToast.reset();
            TorsaZaApp app = open(path).get();
            assertEquals(path, "打开文件超时,请稍后重试", ShadowToast.getTextOfLatestToast());
            assertFalse(frame(app).getKJViewer().isOpen());
            click(find(frame(app), "返回")); // the top bar shows: its 返回 leaves the reader
            assertTrue(path, app.isFinishing());
        }
    }

    @Test
    public void readAloudStartsPausesStopsAndTheSleepTimerEndsIt() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        AndroidKJFileViewFrame f = frame(app);
        tap(app, 360, 640);
        click(find(f, "听书"));
        ReadingHelper h = f.getKJViewer().mReadingHelper;
        assertTrue(h.getIsOpenSpeaking());
        assertFalse(h.getIsPause());
        View speaking = f.getChildAt(f.indexOfChild(f.getReadSetBar()) - 1); // the reading layer over the page
        touch(speaking, 150, 200);
        assertTrue(h.getIsPause());
        assertEquals(View.VISIBLE, f.getReadSetBar().getVisibility());
        click(find(f, "退出听书"));
        assertFalse(h.getIsOpenSpeaking());

        tap(app, 360, 640);
        click(find(f, "听书"));
        h = f.getKJViewer().mReadingHelper;
        touch(speaking, 150, 200);
        click(f.findViewById(R.id.cb_timer_15));
        touch(speaking, 150, 200);
        assertTrue(h.getIsOpenSpeaking());
        assertFalse(h.getIsPause());
        // 14 min 59 s of the 15 have gone by: the timer's next one-second tick ends the reading
        Field rec = f.getReadSetBar().getClass().getDeclaredField("recLen");
        rec.setAccessible(true);
        rec.setInt(f.getReadSetBar(), 899);
        Thread.sleep(1500);
        idle();
        assertFalse(h.getIsOpenSpeaking());
    }
}
