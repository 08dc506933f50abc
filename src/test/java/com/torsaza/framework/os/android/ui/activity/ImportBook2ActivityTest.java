package com.torsaza.framework.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.os.android.ui.uicontrols.BookList;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImportBook2ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File book(String path, int size) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    private void pick(ImportBook2Activity act, int button, int item) {
        act.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    // the back button's word and the title
    private static String header(Activity act) {
        return ((TextView) act.findViewById(R.id.back)).getText() + " " + ((TextView) act.findViewById(R.id.activity_title)).getText();
    }

    private void waitFor(ImportBook2Activity act) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (act.findViewById(R.id.reset_search).getVisibility() == android.view.View.VISIBLE) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void scansFiltersSortsSelectsAndImportsOntoTheShelf() throws Exception {
        File small = book("a/small.txt", 2 * 1024);
        File big = book("a/b/big.txt", 6 * 1024);
        book("a/tiny.txt", 100);            // under the 1K size limit
        book("a/book.epub", 4 * 1024);      // other format
        book("a/.hidden/secret.txt", 4 * 1024);
        Intent intent = new Intent().putExtras(ImportBook2Activity.createInputParam(tmp.getRoot().getAbsolutePath()));
        ImportBook2Activity act = Robolectric.buildActivity(ImportBook2Activity.class, intent).setup().get();

        pick(act, R.id.format_filter, 1);        // TXT
        pick(act, R.id.file_size_filter, 1);     // skip < 1K
        pick(act, R.id.result_sort_type, 2);     // largest first
        act.findViewById(R.id.fast_search_btn).performClick();
        waitFor(act);

        BookList list = (BookList) act.findViewById(R.id.book_list);
        assertEquals(2, list.getListItemCount());
        assertEquals("big", list.getListItem(0).title);
        assertEquals("small", list.getListItem(1).title);
        assertEquals("返回 导入书籍(0/2)", header(act));

        act.onMenuCmd(R.string.common_select_all);
        assertTrue(list.getListItem(0).showBm && list.getListItem(1).showBm);
        act.onMenuCmd(R.string.common_select_invert);
        assertFalse(list.getListItem(0).showBm || list.getListItem(1).showBm);
        act.onItemClick(null, null, 0, 0);       // check "big" only
        assertEquals("导入 导入书籍(1/2)", header(act));

        assertTrue(act.findViewById(R.id.back).isShown());
        act.findViewById(R.id.back).performClick(); // 导入
        for (int i = 0; i < 100 && list.getListItemCount() != 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getListItemCount());   // the imported book leaves the list

        ApplicationInfo.history = null;
        ApplicationInfo.loadHistory(act);          // the shelf's read history, from the store
        assertNotNull(ApplicationInfo.history.find(new BookUrl(big.getAbsolutePath())));
        assertNull(ApplicationInfo.history.find(new BookUrl(small.getAbsolutePath())));
        act.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }
}
