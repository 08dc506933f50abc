package com.torsaza.framework.os.android.ui.page;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The book city tab of the home screen.
@RunWith(RobolectricTestRunner.class)
public class BookStorePageTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void choosingTheTabLoadsTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.Arrays.fill(BookStorePage.wapViewIsEmpty, true); // a static: an earlier screen may have filled it
        BookStorePage page = new BookStorePage(activity, null);
        WapView wap = (WapView) page.getWapPage(0);

        page.pressOnClick(0);

        String loaded = shadowOf(wap.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(NBSConstant.URL_BOOK_STORE + "home?"));
    }
}
