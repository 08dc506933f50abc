package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.OpenFileActivity;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FontManageActivityTest {

    static void idle() {
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aFontAddedShowsInTheFontList() throws Exception {
        StorageService.startService(RuntimeEnvironment.getApplication());
        File dir = new File(StorageService.getAppFontDir());
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "楷体.ttf"));
        out.write(new byte[]{0, 1, 0, 0});
        out.close();
        ActivityController<FontManageActivity> c = Robolectric.buildActivity(FontManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FontManageActivity.class).putExtra("in_use_font", "")).setup();
        FontManageActivity fonts = c.get();
        fonts.findViewById(R.id.add_btn).performClick();
        Intent pick = shadowOf(fonts).getNextStartedActivityForResult().intent;
        ActivityController<OpenFileActivity> pc = Robolectric.buildActivity(OpenFileActivity.class, pick).setup();
        idle();
        android.widget.ListView files = (android.widget.ListView) ((ViewGroup) pc.get().findViewById(R.id.filelist)).getChildAt(0);
        files.performItemClick(files.getChildAt(1), 1, 1);
        idle();
        OpenFileActivity picker = pc.get();
        assertTrue(picker.isFinishing());
        shadowOf(fonts).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        android.widget.ListView list = (android.widget.ListView) fonts.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("楷体", ((TextView) list.getChildAt(0).findViewById(R.id.font_name)).getText().toString());
    }
}
