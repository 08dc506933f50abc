package com.torsaza.framework.os.android.ui.main.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StorageService.stopService();
    }

    /** 重新打开库：关掉服务后用同一个数据库文件再开 */
    private StorageService reopen() {
        StorageService.stopService();
        return StorageService.startService(ctx);
    }

    @Test
    public void readHistoryAndLoginSurviveAReopen() {
        StorageService store = StorageService.startService(ctx);
        ReadHistory history = new ReadHistory();
        BookUrl read = new BookUrl("/sdcard/books/a.txt");
        read.lastReadBmc = new BookmarkWithContent(350, "上次读到这里");
        history.add(read);
        assertTrue(store.saveReadHistory(history));
        NBSLoginInfo login = new NBSLoginInfo();
        login.userName = "reader1";
        login.password = "secret";
        login.token = "tk-123";
        assertTrue(store.saveNBSLoginInfo(login));

        store = reopen();

        ReadHistory loaded = store.loadReadHistory();
        assertEquals(1, loaded.size());
        assertEquals("/sdcard/books/a.txt", loaded.get(0).url);
        assertEquals("/sdcard/books/a.txt", store.loadLastReadFile());
        assertEquals(350, store.loadFileLastBookmark("/sdcard/books/a.txt").txtPos);
        NBSLoginInfo info = store.loadNBSLoginInfo();
        assertEquals("reader1", info.userName);
        assertEquals("secret", info.password);
        assertEquals("tk-123", info.token);
    }

    @Test
    public void theLastReadFileIsTheBookReadLast() {
        StorageService store = StorageService.startService(ctx);
        ReadHistory history = new ReadHistory();
        for (String path : new String[]{"/sdcard/books/a.txt", "/sdcard/books/b.txt"}) {
            BookUrl read = new BookUrl(path); // as the reader saves each book it reads
            read.lastReadBmc = new BookmarkWithContent();
            history.add(read, true);
            store.saveReadHistory(history);
        }
        assertEquals("/sdcard/books/b.txt", store.loadLastReadFile());
    }

    @Test
    public void bookmarksWithContentAreKeptPerBook() {
        StorageService store = StorageService.startService(ctx);
        BookUrl url = new BookUrl("/sdcard/books/b.txt");
        url.lastReadBmc = new BookmarkWithContent();
        store.savetempReadMark(url);
        List<BookmarkWithContent> marks = new ArrayList<BookmarkWithContent>();
        BookmarkWithContent mark = new BookmarkWithContent(1200, "第一章 开始");
        mark.mChapterName = "第一章";
        marks.add(mark);

        assertTrue(store.saveFileBookmarks("/sdcard/books/b.txt", false, marks));

        store = reopen();
        List<BookmarkWithContent> loaded = store.loadFileBookmarks("/sdcard/books/b.txt", false);
        assertEquals(1, loaded.size());
        assertEquals(1200, loaded.get(0).txtPos);
        assertEquals("第一章 开始", loaded.get(0).content.toString());
        assertEquals("第一章", loaded.get(0).mChapterName);
        assertTrue(store.loadFileBookmarks("/sdcard/books/other.txt", false).isEmpty());
    }

    @Test
    public void annotationsOfABookInHistorySurviveTheCleanup() {
        StorageService store = StorageService.startService(ctx);
        ReadHistory history = new ReadHistory();
        BookUrl read = new BookUrl("/sdcard/books/c.txt");
        read.lastReadBmc = new BookmarkWithContent();
        history.add(read);
        store.saveReadHistory(history);
        Annotations annos = new Annotations();
        for (int i = 1; i <= 3; i++) {
            Annotation anno = new Annotation();
            anno.range.begin = i * 10;
            anno.range.end = i * 10 + 5;
            anno.desc = "批注" + i;
            annos.add(anno);
        }
        assertTrue(store.saveAnnotations("/sdcard/books/c.txt", annos));

        // 清理不再属于阅读历史或云书架的书的记录
        store.deleteUnuseBookInfosInDb();

        Annotations loaded = store.loadAnnotations("/sdcard/books/c.txt");
        assertEquals(3, loaded.size());
        assertEquals("批注3", loaded.get(2).desc);
        assertEquals(35, loaded.get(2).range.end);
    }

    @Test
    public void viewerSettingIsSavedAndLoaded() {
        StorageService store = StorageService.startService(ctx);
        ViewerSetting setting = new ViewerSetting();
        setting.txtTheme.font.size = 31;
        setting.txtTheme.bkg.useImage = false;
        setting.txtTheme.bkg.bkColor = 0xff123456;
        setting.txtTypeset.isVertical = true;
        setting.txtSetting.settingScrollMode.scrollMode = 2;
        setting.toolbar.txtCmds[2] = 101;
        setting.globSetting.readingFontMode = 1;
        assertTrue(store.saveSetting(setting));

        ViewerSetting loaded = new ViewerSetting();
        assertTrue(reopen().loadSetting(loaded));

        assertEquals(31, loaded.txtTheme.font.size);
        assertFalse(loaded.txtTheme.bkg.useImage);
        assertEquals(0xff123456, loaded.txtTheme.bkg.bkColor);
        assertTrue(loaded.txtTypeset.isVertical);
        assertEquals(2, loaded.txtSetting.settingScrollMode.scrollMode);
        assertEquals(101, loaded.toolbar.txtCmds[2]);
        assertEquals(1, loaded.globSetting.readingFontMode);
    }
}
