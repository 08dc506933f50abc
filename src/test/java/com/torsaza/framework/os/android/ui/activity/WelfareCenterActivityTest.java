package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelfareCenterActivityTest {

    private BookServer server;
    private WelfareCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        server = WebJobs.startServerAndLogin();
        activity = Robolectric.buildActivity(WelfareCenterActivity.class).setup().get();
        WebJobs.settle(1000);
    }

    @After
    public void tearDown() {
        WebJobs.stop(server);
    }

    @Test
    public void aShortGiftCodeIsRefusedAGoodOneAnswersTheServersMessage() throws Exception {
        EditText code = (EditText) activity.findViewById(R.id.welfare_edit);
        code.setText("KJ123");
        activity.findViewById(R.id.welfare_submit).performClick();
        assertEquals("请输入正确的兑换码", ShadowToast.getTextOfLatestToast());

        code.setText("KJWELFARE2026");
        activity.findViewById(R.id.welfare_submit).performClick();
        WebJobs.settle(1000);
        assertEquals("恭喜您获得：50 奖励书币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWelfareEventOpensItsPage() {
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnlineBookStoreActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("IP_WAP_URL").contains("store/Welfare/Newbie?tk="));
    }
}
