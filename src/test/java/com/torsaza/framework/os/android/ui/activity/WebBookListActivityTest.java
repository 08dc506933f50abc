package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebBookListActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = WebJobs.startServerAndLogin();
    }

    @After
    public void tearDown() {
        WebJobs.stop(server);
    }

    @Test
    public void aListPageShowsInTheBookListWindow() {
        String url = NBSConstant.URL_BOOK_STORE + "Class/List1/xsmf.chtml";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBookListActivity.class).putExtra("IP_WAP_URL", url);
        WebBookListActivity activity = Robolectric.buildActivity(WebBookListActivity.class, intent).setup().get();

        WebView web = (WebView) activity.findViewById(R.id.wap_view);
        assertNotNull("the page is on the screen", web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
