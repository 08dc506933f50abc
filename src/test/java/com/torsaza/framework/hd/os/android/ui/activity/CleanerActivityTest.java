package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CleanerActivityTest {

    private File file(String dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    @Test
    public void cleansOnlyTheTickedCaches() throws Exception {
        File image = file(StorageService.getCacheDir(), "cover_abc");
        File thumb = file(StorageService.getCoverfDir() + "/sub", "book.jpg");
        File download = file(StorageService.getAppDownloadDir(), "part.txt");
        CleanerActivity act = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        ((CheckBox) act.findViewById(R.id.clean_image_cache)).setChecked(true);
        ((CheckBox) act.findViewById(R.id.clean_thumbnail_cache)).setChecked(true);
        ((CheckBox) act.findViewById(R.id.clean_download_cache)).setChecked(false);
        act.findViewById(R.id.clean_button).performClick();
        for (int i = 0; i < 100 && act.findViewById(R.id.clean_button).isSelected(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(act.findViewById(R.id.clean_button).isSelected());
        assertFalse(image.exists());
        assertFalse(thumb.exists());
        assertTrue(new File(StorageService.getCoverfDir()).isDirectory()); // the folder itself stays
        assertTrue(download.exists());
    }
}
