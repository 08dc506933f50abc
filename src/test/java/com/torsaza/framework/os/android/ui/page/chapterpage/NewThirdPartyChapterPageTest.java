package com.torsaza.framework.os.android.ui.page.chapterpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListAdapter;

import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisHeReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.RuqestUtlisWoReader;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.ThirdReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

// The chapter page of a third-party book lists the chapters it fetches from the Wo or He server.
@RunWith(RobolectricTestRunner.class)
public class NewThirdPartyChapterPageTest {

    private ThirdReaderServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StorageService.startService(activity);
        server = new ThirdReaderServer(new File("stubs/data"));
        server.start();
        RuqestUtlisWoReader.setBaseUrl(server.woBaseUrl());
        RuqestUtlisHeReader.HE_BASE_URL = server.heBaseUrl();
        // a token of an earlier server run is unknown to this one
        ThridPartyStaticManger.setWo_Token_Acess(null);
        ThridPartyStaticManger.SetWoBookVolums(null);
        ThridPartyStaticManger.SetHeBookVolums(null);
    }

    @After
    public void tearDown() {
        server.stop();
        StorageService.stopService();
    }

    private ListAdapter listed(NewThirdPartyChapterPage page) throws InterruptedException {
        for (int i = 0; i < 200 && (page.listView.getRefreshableView().getAdapter() == null
                || page.listView.getRefreshableView().getAdapter().getCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return page.listView.getRefreshableView().getAdapter();
    }

    @Test
    public void woBookListsItsChapters() throws Exception {
        ThridPartyStaticManger.setReaderFlag(1);
        NewThirdPartyChapterPage page = new NewThirdPartyChapterPage(activity);
        activity.setContentView(page);
        page.setInputWOParam(3, "wo2001", "1089", null, null);
        page.setInputParam("5001", 1, 4, "江城旧事");
        ListAdapter adapter = listed(page);
        assertEquals(4, adapter.getCount());
        assertEquals("第四章 归舟", ((NBSBookVolume) adapter.getItem(3)).name);
    }

    @Test
    public void heBookListsItsChapters() throws Exception {
        ThridPartyStaticManger.setReaderFlag(2);
        NewThirdPartyChapterPage page = new NewThirdPartyChapterPage(activity);
        activity.setContentView(page);
        page.setInputWOParam(3, null, null, null, "he3001");
        page.setInputParam("6001", 1, 4, "星河信使");
        ListAdapter adapter = listed(page);
        assertEquals(4, adapter.getCount());
        assertEquals("第一章 信号", ((NBSBookVolume) adapter.getItem(0)).name);
    }
}
