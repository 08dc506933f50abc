package com.torsaza.framework.hd.os.android.ui.uicontrols;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.data.file.BookFileItem;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsBooksOfAFolderOpensSubfoldersAndReportsAChosenFile() throws Exception {
        File root = tmp.getRoot();
        new File(root, "sub").mkdir();
        new File(root, "a.txt").createNewFile();
        new File(root, "b.jpg").createNewFile();
        final String[] chosen = new String[2];
        FileList list = new FileList(RuntimeEnvironment.getApplication());
        HashMap icons = new HashMap();
        icons.put("TXT", R.drawable.file_icon_default);
        list.initialize(root.getAbsolutePath(), icons, 1, new FileListListener() {
            public void onFileSelected(FileList l, String path) {
                chosen[0] = path;
            }

            public void onDirectoryChanged(FileList l, String path) {
                chosen[1] = path;
            }

            public void onShowItemActions(FileList l, BookFileItem item, View view) {
            }
        });

        // "..", then the folder, then the one file with a known extension
        assertEquals(3, list.getCount());
        list.onItemClick(null, null, 2, 2);
        assertEquals(new File(root, "a.txt").getAbsolutePath(), chosen[0]);
        list.onItemClick(null, null, 1, 1);
        assertEquals(new File(root, "sub").getAbsolutePath(), chosen[1]);
        assertEquals(1, list.getCount());
    }
}
