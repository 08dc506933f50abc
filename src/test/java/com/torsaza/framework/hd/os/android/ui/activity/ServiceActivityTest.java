package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    private ReadHistory before;

    @Before
    public void keepHistory() {
        before = ApplicationInfo.history;
    }

    @After
    public void restoreHistory() {
        ApplicationInfo.history = before;
        StorageService.stopService();
    }

    private static ServiceActivity call(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
    }

    @Test
    public void anotherAppAddsOpensAndRemovesABook() {
        String book = "/sdcard/books/another.txt";

        ServiceActivity add = call("http://bookshelf:1976/add?xx=" + book);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ApplicationInfo.loadHistory(add); // kept in the store
        assertNotNull(ApplicationInfo.history.find(new BookUrl(book)));

        ServiceActivity view = call("http://bookshelf:1976/view?xx=" + book);
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(Home2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + book, open.getDataString());

        call("http://bookshelf:1976/del?xx=" + book);
        assertNull(ApplicationInfo.history.find(new BookUrl(book)));
        ApplicationInfo.loadHistory(view);
        assertNull(ApplicationInfo.history.find(new BookUrl(book)));

        ServiceActivity other = call("http://bookshelf:80/add?xx=" + book);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNull(ApplicationInfo.history.find(new BookUrl(book)));
    }
}
