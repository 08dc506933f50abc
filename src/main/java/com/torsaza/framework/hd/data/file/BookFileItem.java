package com.torsaza.framework.hd.data.file;

import java.io.File;

/**
 * One entry of a DirectoryListing: file or folder name, whether it is a file, and its size.
 */
public class BookFileItem {
    public String name;
    public boolean isFile;
    public boolean isDirectory;
    public long size;
    public long modified;

    public BookFileItem(File file) {
        name = file.getName();
        isFile = file.isFile();
        isDirectory = file.isDirectory();
        size = isFile ? file.length() : 0;
        modified = file.lastModified();
    }

    /** The folder part of a file path ("/a/b/c.txt" gives "/a/b"). */
    public static String getDirectoryPath(String path) {
        String parent = new File(path).getParent();
        return parent != null ? parent : "/";
    }

    /** The name part of a path ("/a/b/c.txt" gives "c.txt"). */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** Size for display: bytes, KB or MB. */
    public String getSizeText() {
        if (size < 1024)
            return size + "B";
        if (size < 1024 * 1024)
            return String.format("%.1fKB", size / 1024f);
        return String.format("%.1fMB", size / (1024f * 1024f));
    }
}
