package com.torsaza.framework.os.android.ui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Link routing of the store pages (book city tab, store windows).
@RunWith(RobolectricTestRunner.class)
public class WapViewTest {

    @Test
    public void aBookDetailLinkOpensAStoreWindowAndAListLinkTheBookList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WapView wap = new WapView(activity);
        WebViewClient client = shadowOf(wap.getWebView()).getWebViewClient();

        client.shouldOverrideUrlLoading(wap.getWebView(), "http://127.0.0.1:1/store/BookDetail/Index/1001.chtml");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineBookStoreActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/store/BookDetail/Index/1001.chtml", detail.getStringExtra("IP_WAP_URL"));

        client.shouldOverrideUrlLoading(wap.getWebView(), "http://127.0.0.1:1/store/Class/List1/xsmf.chtml");
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBookListActivity.class.getName(), list.getComponent().getClassName());
    }
}
