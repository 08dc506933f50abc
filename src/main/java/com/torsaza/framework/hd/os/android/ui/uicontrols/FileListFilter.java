package com.torsaza.framework.hd.os.android.ui.uicontrols;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter of FileList: visible folders, and visible files whose extension has an icon in the
 * list's icon map (all visible files while no map is set).
 */
class FileListFilter implements FileFilter {
    private final FileList list;

    FileListFilter(FileList list) {
        this.list = list;
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden())
            return false;
        if (file.isDirectory() || list.iconMap == null)
            return true;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot != -1 && list.iconMap.containsKey(name.substring(dot + 1).toUpperCase());
    }
}
