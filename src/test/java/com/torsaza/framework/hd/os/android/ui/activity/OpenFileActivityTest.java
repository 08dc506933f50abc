package com.torsaza.framework.hd.os.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.torsaza.framework.hd.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OpenFileActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void confirm(String text) {
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.bmb_name)).setText(text);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browsesMakesRenamesDeletesFoldersAndOpensABook() throws Exception {
        File root = tmp.getRoot();
        new File(root, "full").mkdir();
        new File(root, "full/inside.txt").createNewFile();
        new File(root, "book.txt").createNewFile();
        Intent intent = new Intent().putExtras(OpenFileActivity.createArguments(root.getAbsolutePath(), 1,
                OpenFileActivity.buildFilter(1), 1));
        ActivityController<OpenFileActivity> c = Robolectric.buildActivity(OpenFileActivity.class, intent).setup();
        OpenFileActivity act = c.get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // "..", the folder, the book
        assertEquals(3, act.fileList.getCount());

        act.showDialog(R.string.open_file_dlg_menu_item_create_dir);
        confirm("new");
        assertTrue(new File(root, "new").isDirectory());
        assertEquals(4, act.fileList.getCount());

        // rename and delete act on a row's popup: rename "new" to "old", delete "old" and "full"
        act.onShowItemActions(act.fileList, act.fileList.getListing().entries.get(1), new android.widget.LinearLayout(act));
        act.onClick(act.firstButton);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        confirm("old");
        assertTrue(new File(root, "old").isDirectory());
        assertFalse(new File(root, "new").exists());
        File oldDir = new File(root, "old");
        File full = new File(root, "full");
        for (int i = 0; i < act.fileList.getListing().entries.size(); i++) {
            com.torsaza.framework.hd.data.file.BookFileItem item = act.fileList.getListing().entries.get(i);
            if (item.isDirectory) {
                act.onShowItemActions(act.fileList, item, new android.widget.LinearLayout(act));
                act.onClick(act.secondButton);
                ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        }
        assertFalse(oldDir.exists());
        assertTrue(full.exists()); // not empty: stays

        // a second rename acts on its own row (the dialog is not the first one's again); the extension stays
        int bookRow = act.fileList.getCount() - 1;
        act.onShowItemActions(act.fileList, act.fileList.getListing().entries.get(bookRow - 1), new android.widget.LinearLayout(act));
        act.onClick(act.firstButton);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        confirm("novel");
        assertTrue(new File(root, "novel.txt").isFile());

        // a tap on the book returns its path
        act.fileList.onItemClick(null, null, bookRow, bookRow);
        assertTrue(act.isFinishing());
        Intent result = org.robolectric.Shadows.shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(act).getResultCode());
        assertEquals(new File(root, "novel.txt").getAbsolutePath(), result.getStringExtra("OP_OPEN_FILE_PATH"));
    }

    @Test
    public void anImportStillRefreshesTheShelfAfterALaterCancelledOne() throws Exception {
        Intent intent = new Intent().putExtras(OpenFileActivity.createArguments(tmp.getRoot().getAbsolutePath(), 1,
                OpenFileActivity.buildFilter(1), 1));
        OpenFileActivity act = Robolectric.buildActivity(OpenFileActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            act.openImportBook();
            Intent imp = org.robolectric.Shadows.shadowOf(act).getNextStartedActivityForResult().intent;
            org.robolectric.Shadows.shadowOf(act).receiveResult(imp, code, null);
        }
        act.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        act.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(act.isFinishing());
        assertTrue(org.robolectric.Shadows.shadowOf(act).getResultIntent().getBooleanExtra("OP_REFRESH", false));
    }
}
