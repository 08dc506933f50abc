package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.ui.page.MyAccountPage;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsumeActivityTest {

    private BookServer server;

    @Before
    public void setUp() throws Exception {
        server = WebJobs.startServerAndLogin();
    }

    @After
    public void tearDown() {
        WebJobs.stop(server);
    }

    private ConsumeActivity open(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsumeActivity.class).putExtra("type", type);
        ConsumeActivity activity = Robolectric.buildActivity(ConsumeActivity.class, intent).setup().get();
        WebJobs.settle(1000);
        return activity;
    }

    @Test
    public void rechargeRecordsAreListedAndAnEmptySpendingListSaysSo() throws Exception {
        server.addRecharge("reader01", 1000, 10, "支付宝");
        ListView list = (ListView) open(0).findViewById(R.id.mp_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0) instanceof String[]);
        assertTrue(((String[]) list.getAdapter().getItem(0))[0].contains("1000 书币"));

        ConsumeActivity spending = open(1);
        assertEquals("暂无消费记录", ((TextView) spending.findViewById(R.id.tv_account_tip)).getText().toString());
    }

    @Test
    public void theSecondSpendingPageIsAddedToTheFirst() throws Exception {
        for (int i = 1; i <= 25; i++) {
            server.addConsumption("reader01", "灯塔守望者", "第" + i + "章", 10);
        }
        MyAccountPage page = (MyAccountPage) open(1).findViewById(R.id.mp_listView);
        assertEquals(20, page.getAdapter().getCount());

        page.onScroll(page, 0, 20, 20);
        WebJobs.settle(1000);

        assertEquals(25, page.getAdapter().getCount());
    }
}
