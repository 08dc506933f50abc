package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.stubserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private BookServer server;
    private NBSLoginInfo before;

    @Before
    public void setUp() throws Exception {
        before = ApplicationInfo.nbsApi.getLoginUserInfo();
        server = new BookServer();
        server.start();
        server.pointNBSConstant();
        server.addAccount("reader01", "secret1");
        NBSLoginInfo login = new NBSLoginInfo();
        login.token = server.loginToken("reader01");
        login.userName = "reader01";
        ApplicationInfo.nbsApi.setLoginInfo(login);
        StorageService.startService(RuntimeEnvironment.getApplication()).saveNBSLoginInfo(login);
    }

    @After
    public void tearDown() {
        server.stop();
        StorageService.stopService();
        ApplicationInfo.nbsApi.setLoginInfo(before);
    }

    @Test
    public void theSearchPageListsBooksFromTheServer() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View first = activity.findViewById(R.id.sky_book_1);
        for (int i = 0; i < 500 && first.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the server holds five books: the four slots show the first four
        Set<String> shown = new HashSet<String>();
        for (int id : new int[] {R.id.sky_book_1, R.id.sky_book_2, R.id.sky_book_3, R.id.sky_book_4}) {
            View slot = activity.findViewById(id);
            assertEquals(View.VISIBLE, slot.getVisibility());
            shown.add(((TextView) slot.findViewById(R.id.search_book_name)).getText().toString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("山居小记", "灯塔守望者", "雪线以北", "江城旧事")), shown);
    }
}
