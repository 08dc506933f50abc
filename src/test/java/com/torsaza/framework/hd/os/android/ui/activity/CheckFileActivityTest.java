package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CheckFileActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movesABadKebIntoError() throws Exception {
        File dir = tmp.getRoot();
        File bad = new File(dir, "broken.keb");
        bad.createNewFile(); // empty: does not open
        File txt = new File(dir, "note.txt");
        txt.createNewFile();
        Intent intent = new Intent().putExtras(CheckFileActivity.createArguments(dir.getAbsolutePath()));
        CheckFileActivity act = Robolectric.buildActivity(CheckFileActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 100 && !act.statusView.getText().toString().startsWith("检查结束"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("检查结束!发现错误文件数:1", act.statusView.getText().toString());
        assertFalse(bad.exists());
        assertTrue(new File(dir, "Error/broken.keb").exists());
        assertTrue(txt.exists());
    }
}
