package com.torsaza.framework.os.android.ui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.WAPActivity;

import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void theWapScreensMenuOffersTheWebCommandsAndItsCloseClosesIt() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WAPActivity.class).putExtra("IP_WAP_URL", "http://127.0.0.1:1/store/index");
        WAPActivity wap = Robolectric.buildActivity(WAPActivity.class, page).setup().get();
        View button = wap.findViewById(R.id.action_image_3);
        assertTrue(button.isShown());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ListView menu = (ListView) ((ViewGroup) shadowOf(wap.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(5, menu.getAdapter().getCount());
        assertEquals("后退", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 4, 4); // 关闭
        assertTrue(wap.isFinishing());
    }
}
