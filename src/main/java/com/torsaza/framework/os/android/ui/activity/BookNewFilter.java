package com.torsaza.framework.os.android.ui.activity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Book scan filter of ImportBook2Activity: accepts the book files that match the chosen format,
 * keyword and minimum size, and collects the sub-folders it meets in {@link #dir} for the next
 * scan step. Hidden entries are skipped.
 */
public class BookNewFilter implements FileFilter {
    // same order as the format dialog (without "不限")
    private static final String[] FORMATS = {"TXT", "UMD", "CHM", "EPUB", "KEB", "RAR", "CBZ", "PDF", "HTML",
            "HTM", "ZIP"};
    // files smaller than this are skipped: < 1K, < 2K, < 5K, < 10K, < 20K, < 50K, < 100K
    private static final long[] MIN_SIZES = {1024, 2 * 1024, 5 * 1024, 10 * 1024, 20 * 1024, 50 * 1024,
            100 * 1024};

    public List<File> dir = new ArrayList<File>();
    private int format = -1;
    private String keyword;
    private long minSize = 0;

    // format/size: index into the lists above, -1 = any; keyword: part of the file name, empty = any
    public void setFilter(int format, String keyword, int size) {
        this.format = format >= 0 && format < FORMATS.length ? format : -1;
        this.keyword = keyword == null || keyword.trim().length() == 0 ? null : keyword.trim().toLowerCase();
        this.minSize = size >= 0 && size < MIN_SIZES.length ? MIN_SIZES[size] : 0;
        init();
    }

    // starts a new folder list; the old one stays with whoever iterates it
    public void init() {
        dir = new ArrayList<File>();
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden()) {
            return false;
        }
        if (file.isDirectory()) {
            dir.add(file);
            return false;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot == -1) {
            return false;
        }
        String ext = name.substring(dot + 1).toUpperCase();
        boolean formatOk = false;
        for (int i = 0; i < FORMATS.length; i++) {
            if (FORMATS[i].equals(ext) && (format == -1 || format == i)) {
                formatOk = true;
                break;
            }
        }
        if (!formatOk) {
            return false;
        }
        if (keyword != null && !name.toLowerCase().contains(keyword)) {
            return false;
        }
        return file.length() >= minSize;
    }
}
