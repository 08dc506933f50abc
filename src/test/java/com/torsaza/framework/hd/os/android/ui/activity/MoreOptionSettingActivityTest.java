package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaza.framework.os.android.ui.main.TorsaZaAppTest.find;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.TorsaZaLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionSettingActivityTest {

    @After
    public void closeReader() {
        ApplicationInfo.torsazaApp = null;
        StorageService.stopService();
    }

    @Test
    public void anOptionActsOnTheOpenBook() throws Exception {
        File book = new File(java.nio.file.Files.createTempDirectory("more").toFile(), "小书.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("第1章\r\n正文。\r\n".getBytes("UTF-8"));
        out.close();
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationInfo.applyConfig(shelf);
        ApplicationInfo.loadHistory(shelf);
        TorsaZaLauncher.launch(shelf, book.getPath(), -1, 102);
        Intent read = shadowOf(shelf).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(TorsaZaApp.class, read).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        MoreOptionSettingActivity more = Robolectric.buildActivity(MoreOptionSettingActivity.class).setup().get();
        find(more.getWindow().getDecorView(), more.getString(R.string.menu_zip)).performClick();
        ZipFile zip = new ZipFile(book.getPath() + ".zip");
        assertEquals(book.length(), zip.getEntry("小书.txt").getSize());
        zip.close();

        // sharing hands the book to other apps as a content:// uri that they can read
        find(more.getWindow().getDecorView(), more.getString(R.string.menu_share)).performClick();
        Intent send = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(book.length(), more.getContentResolver().openInputStream(stream).readAllBytes().length);

        // the chapter-title option tells the reader through the result code
        find(more.getWindow().getDecorView(), more.getString(R.string.menu_title_of_chapter)).performClick();
        more.finish();
        assertEquals(R.string.menu_title_of_chapter, shadowOf(more).getResultCode());
        assertTrue(more.isFinishing());
    }
}
