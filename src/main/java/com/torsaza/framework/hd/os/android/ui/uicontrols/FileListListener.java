package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.view.View;

import com.torsaza.framework.hd.data.file.BookFileItem;

/**
 * Events of a FileList: a file chosen, the folder changed, an entry long-pressed.
 */
public interface FileListListener {
    void onFileSelected(FileList list, String path);

    void onDirectoryChanged(FileList list, String path);

    void onShowItemActions(FileList list, BookFileItem item, View view);
}
