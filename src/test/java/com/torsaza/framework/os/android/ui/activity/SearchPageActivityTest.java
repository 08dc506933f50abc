package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPageActivityTest {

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
    public void hotWordsSuggestionsHistoryAndResults() throws Exception {
        SearchPageActivity activity = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
        WebJobs.settle(1000);
        LinearLayout hot = (LinearLayout) activity.findViewById(R.id.ll_common_panl);
        assertTrue("hot words shown", hot.getChildCount() > 0);

        EditText edit = (EditText) activity.findViewById(R.id.autotext);
        edit.setText("雪");
        WebJobs.settle(1000);
        ListView suggestions = (ListView) activity.findViewById(R.id.search_list);
        assertEquals("雪线以北", suggestions.getAdapter().getItem(0));

        for (int i = 1; i <= 6; i++) {
            edit.setText("词" + i);
            activity.findViewById(R.id.img_search).performClick();
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebBookListActivity.class.getName(), result.getComponent().getClassName());
            assertTrue(result.getStringExtra("IP_WAP_URL").contains("Search/List"));
        }
        activity.GetHotHistory();
        ListView history = (ListView) activity.findViewById(R.id.lv_search_histroy);
        assertEquals(5, history.getAdapter().getCount());

        TextView clear = (TextView) activity.findViewById(R.id.tv_clear);
        clear.performClick();
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void eachSearchShowsInTheHistoryAtOnce() throws Exception {
        SearchPageActivity activity = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.autotext);
        ListView history = (ListView) activity.findViewById(R.id.lv_search_histroy);
        for (String word : new String[] {"词1", "词2"}) {
            edit.setText(word);
            activity.findViewById(R.id.img_search).performClick();
            WebJobs.settle(200);
            assertEquals(word, history.getAdapter().getItem(0));
        }
        assertEquals(2, history.getAdapter().getCount());
    }
}
