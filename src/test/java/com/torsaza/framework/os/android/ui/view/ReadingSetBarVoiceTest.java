package com.torsaza.framework.os.android.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.vicereading.ReadingHelper;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

// Choosing a local read-aloud voice that is not there yet downloads its voice pack (and the common pack)
// from the stand-in server; the voice list then shows that voice chosen.
@RunWith(RobolectricTestRunner.class)
public class ReadingSetBarVoiceTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = new BookServer();
        server.start();
        ReadingHelper.LOCAL_VOICE_URL_COMMON = server.baseUrl() + "voice/help/jet/common.jet";
        ReadingHelper.LOCAL_VOICE_URL_XIAOYAN = server.baseUrl() + "voice/help/jet/test/xiaoyan.jet";
        ReadingHelper.LOCAL_VOICE_URL_XIAOCHUN = server.baseUrl() + "voice/help/jet/xiaochun.jet";
        StorageService.initAppRootDir();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void womanVoicePackDownloadsAndIsChosen() throws Exception {
        new File(StorageService.getAppDownloadDir(), "xiaoyan.jet").delete();
        new File(StorageService.getAppDownloadDir(), "common.jet").delete();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadingSetBar bar = new ReadingSetBar(activity);
        activity.setContentView(bar);

        ((RadioGroup) bar.findViewById(R.id.voice_group)).check(R.id.rb_voice_woman);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            // not on Wi-Fi: the user agrees to download over the mobile network
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        RadioButton woman = (RadioButton) bar.findViewById(R.id.rb_voice_woman);
        // cleared so that the check seen below is the one the finished download sets
        ((RadioGroup) bar.findViewById(R.id.voice_group)).clearCheck();
        for (int i = 0; i < 200 && !(ReadingHelper.checkLocalVoiceIsExist("xiaoyan") && woman.isChecked()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(ReadingHelper.checkLocalVoiceIsExist("common"));
        assertTrue(ReadingHelper.checkLocalVoiceIsExist("xiaoyan"));
        assertTrue(woman.isChecked());
    }

    @Test
    public void aVoicePackThatFailsToDownloadLeavesTheOnlineVoiceChosen() throws Exception {
        ReadingHelper.LOCAL_VOICE_URL_XIAOCHUN = server.baseUrl() + "voice/help/jet/none.jet"; // not on the server
        new File(StorageService.getAppDownloadDir(), "xiaochun.jet").delete();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReadingSetBar bar = new ReadingSetBar(activity);
        activity.setContentView(bar);

        ((RadioGroup) bar.findViewById(R.id.voice_group)).check(R.id.rb_voice_boy);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        if (confirm != null && confirm.isShowing()) {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        RadioButton online = (RadioButton) bar.findViewById(R.id.rb_voice_online);
        for (int i = 0; i < 200 && !online.isChecked(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(online.isChecked());
        // so that choosing the boy's voice again tries the download again
        assertFalse(((RadioButton) bar.findViewById(R.id.rb_voice_boy)).isChecked());
    }
}
