package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.download.DownloadService;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.ui.uicontrols.BookList;
import com.torsaza.framework.stubserver.BookServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pausesAndResumesADownloadFromTheServer() throws Exception {
        BookServer server = new BookServer();
        String base = server.start();
        byte[] chapter = Files.readAllBytes(new File("stubs/data/books/1001/1.txt").toPath());
        File save = new File(tmp.getRoot(), "春雨.txt");
        DownloadTask task = new DownloadTask(base + "cdn/1001/100101.txt", save.getPath(), "春雨");
        DownloadService.instance().addTask(task);

        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class).create();
        c.get().onMenuItem(R.string.tm_pauseAll, null); // menu "全部暂停"
        c.start().resume().visible();
        BookList list = (BookList) c.get().findViewById(R.id.bookList);
        assertEquals(1, list.getListItemCount());
        assertEquals(DownloadTask.STATUS_PAUSED, task.status);
        assertTrue(list.getListItem(0).detail.startsWith("已暂停"));

        // paused half-way: the first bytes are on disk
        FileOutputStream out = new FileOutputStream(save);
        out.write(chapter, 0, 10);
        out.close();
        task.downloadLength = 10;

        ListView rows = list.getListView().getRefreshableView();
        rows.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "继续"
        for (int i = 0; i < 100 && task.status != DownloadTask.STATUS_FINISHED; i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(206, task.errCode); // went on from byte 10
        assertArrayEquals(chapter, Files.readAllBytes(save.toPath()));
        assertTrue(list.getListItem(0).detail.startsWith("下载完成"));
        DownloadService.instance().deleteTask(task);
        server.stop();
    }
}
