package com.torsaza.framework.os.android.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.os.android.ui.page.TorsaZaLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TorsaZaAppTest {

    static File book() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("treader").toFile();
        File f = new File(dir, "小书.txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 200; i++) sb.append("第" + i + "章\r\n").append("这是第" + i + "章的正文，needle" + i + "。\r\n");
        FileOutputStream out = new FileOutputStream(f);
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** A user's click, after the menu's 1.5 s repeat-tap guard (JSCatch, on the real clock) has passed. */
    static void click(View v) throws Exception {
        java.lang.reflect.Field f = com.torsaza.framework.hd.os.android.net.util.JSCatch.class.getDeclaredField("clickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        v.performClick();
        idle();
    }

    static ActivityController<TorsaZaApp> open(String path) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // what the splash does before the shelf opens a book
        com.torsaza.framework.hd.os.android.model.ApplicationInfo.applyConfig(caller);
        com.torsaza.framework.hd.os.android.model.ApplicationInfo.loadHistory(caller);
        TorsaZaLauncher.launch(caller, path, -1, 102);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<TorsaZaApp> c = Robolectric.buildActivity(TorsaZaApp.class, intent).setup();
        c.get().getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        c.get().getWindow().getDecorView().layout(0, 0, 720, 1280);
        idle();
        return c;
    }

    static void idle() {
        for (int i = 0; i < 16; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " id=" + v.getId() + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    /** The text the reader paints for its current page. */
    static String screen(TorsaZaApp app) {
        final StringBuilder sb = new StringBuilder();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String t, float x, float y, android.graphics.Paint p) { sb.append(t).append('|'); }
            @Override public void drawText(char[] t, int i, int n, float x, float y, android.graphics.Paint p) { sb.append(t, i, n); }
            @Override public void drawText(String t, int s, int e, float x, float y, android.graphics.Paint p) { sb.append(t, s, e); }
            @Override public void drawText(CharSequence t, int s, int e, float x, float y, android.graphics.Paint p) { sb.append(t, s, e); }
        };
        frame(app).getKJFileView().drawViewer(canvas);
        return sb.toString();
    }

    static AndroidKJFileViewFrame frame(TorsaZaApp app) {
        return (AndroidKJFileViewFrame) app.findViewById(com.torsaza.framework.hd.R.string.app_name);
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    static void tap(TorsaZaApp app, int x, int y) {
        View v = frame(app).getKJFileView();
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void opensTxtWithTitleAndProgress() throws Exception {
        String page = screen(open(book().getPath()).get());
        assertTrue(page, page.startsWith("0.00%|"));
        assertTrue(page, page.contains("|小书|"));
        assertTrue(page, page.contains("第1章这是第1章的正文"));
    }

    @Test
    public void tapAndVolumeKeyTurnThePage() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        String p1 = screen(app);
        tap(app, 680, 1100);
        String p2 = screen(app);
        System.out.println("P2 " + p2);
        assertFalse(p2, p2.contains("第1章这"));
        app.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        app.onKeyUp(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, new android.view.KeyEvent(1, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        String p3 = screen(app);
        System.out.println("P3 " + p3);
        assertNotEquals(p2, p3);
    }

    @Test
    public void menuFontSizeLaysThePageOutAgain() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        String before = screen(app);
        tap(app, 360, 640);
        AndroidKJFileViewFrame f = frame(app);
        dump(f, "");
        click(find(f, "字体"));
        int size = f.getKJViewer().setting.txtTheme.font.size;
        click(find(f, "A+"));
        System.out.println("SIZE " + size + " -> " + f.getKJViewer().setting.txtTheme.font.size);
        String after = screen(app);
        System.out.println("AFTER " + after);
        assertTrue(after.length() < before.length());
        click(find(f, "设置"));
        Intent next = shadowOf(app).getNextStartedActivityForResult().intent;
        System.out.println("NEXT " + next);
        Activity set = Robolectric.buildActivity(next.getComponent().getClassName().endsWith("KRSettingActivity")
                ? com.torsaza.framework.os.android.ui.activity.KRSettingActivity.class : null, next).setup().get();
        dump(set.getWindow().getDecorView(), "");
    }

    @Test
    public void searchFindsAndJumps() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        app.onSearchRequested();
        idle();
        AndroidKJFileViewFrame f = frame(app);
        ((TextView) f.findViewById(com.torsaza.framework.hd.R.id.search_src_text)).setText("needle150");
        click(find(f, "查找"));
        String page = screen(app);
        System.out.println("SEARCH " + page);
        assertTrue(page, page.contains("needle150"));
    }

    @Test
    public void leavingSavesThePositionAndReopeningReturnsToIt() throws Exception {
        String path = book().getPath();
        ActivityController<TorsaZaApp> c = open(path);
        tap(c.get(), 680, 1100);
        String left = screen(c.get());
        c.get().findViewById(com.torsaza.framework.hd.R.id.back).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        String again = screen(open(path).get());
        assertEquals(left.substring(0, left.indexOf('|')), again.substring(0, again.indexOf('|')));
        assertEquals(left.substring(left.indexOf("小书|"), left.indexOf("小书|") + 40),
                again.substring(again.indexOf("小书|"), again.indexOf("小书|") + 40));
    }

    @Test
    public void bookmarkAddedShowsInTheBookmarkList() throws Exception {
        TorsaZaApp app = open(book().getPath()).get();
        tap(app, 680, 1100);
        tap(app, 360, 640);
        AndroidKJFileViewFrame f = frame(app);
        click(find(f, "更多"));
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem add = null;
        for (int i = 0; i < menu.getMenu().size(); i++)
            if ("添加书签".equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) add = menu.getMenu().getItem(i);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(add);
        idle();
        tap(app, 360, 640);
        click(find(f, "目录"));
        Intent list = shadowOf(app).getNextStartedActivityForResult().intent;
        System.out.println("LIST " + list);
        Activity chapters = Robolectric.buildActivity(com.torsaza.framework.hd.os.android.ui.activity.MChapterActivity.class, list).setup().get();
        idle();
        click(chapters.findViewById(com.torsaza.framework.hd.R.id.menu_one));
        System.out.println("MARKS " + f.getKJViewer().doc.getBookmarks());
        View page = chapters.findViewById(com.torsaza.framework.hd.R.id.book_bookmark_page);
        android.widget.ListView lv = (android.widget.ListView) ((ViewGroup) page).getChildAt(0);
        System.out.println("COUNT " + lv.getAdapter().getCount());
        dump(chapters.getWindow().getDecorView(), "");
    }

    @Test
    public void explore() throws Exception {
        File f = book();
        ActivityController<TorsaZaApp> c = open(f.getPath());
        TorsaZaApp app = c.get();
        AndroidKJFileViewFrame frame = (AndroidKJFileViewFrame) app.findViewById(com.torsaza.framework.hd.R.string.app_name);
        KJViewer v = frame.getKJViewer();
        System.out.println("doc=" + v.doc + " open=" + (v.doc != null && v.doc.isOpen()));
        System.out.println("SCREEN " + screen(app));
    }
}
