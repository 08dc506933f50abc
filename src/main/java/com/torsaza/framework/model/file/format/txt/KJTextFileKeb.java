package com.torsaza.framework.model.file.format.txt;

import com.torsaza.framework.model.viewer.BookmarkWithContent;

/**
 * Stand-in for KEB books (the product's own encrypted format, whose layout the first commit does
 * not give): no cover and no chapter text can be read from them, a chapter's place is the book's
 * start, and no DRM mark is written.
 */
public class KJTextFileKeb {

    public static byte[] getFaceBook(String path) {
        return null;
    }

    public static void writeDRMInfo(String path, String key) {
    }

    public static BookmarkWithContent getChapter(String path, int index) {
        return new BookmarkWithContent();
    }

    // CheckFileActivity's check of one file: open, cover, text length, close
    private String path;

    // a readable, non-empty file opens
    public boolean open(String path) {
        java.io.File f = new java.io.File(path);
        if (!f.isFile() || !f.canRead() || f.length() <= 0)
            return false;
        this.path = path;
        return true;
    }

    public byte[] getCover() {
        return path == null ? null : getFaceBook(path);
    }

    // length of the first chapter's text, 0 when none can be read
    public int getContentLength() {
        BookmarkWithContent chapter = path == null ? null : getChapter(path, 0);
        return chapter == null ? 0 : chapter.content.length();
    }

    public void close() {
        path = null;
    }
}
