package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;

/**
 * Stand-in for FBReaderJ's Book: an EPUB file. The title is read from the file's OPF metadata when
 * the book model is built.
 */
public class Book {
    public final ZLPhysicalFile File;
    private String title;

    public Book(ZLPhysicalFile file) {
        File = file;
        title = new java.io.File(file.getPath()).getName();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        if (title != null && title.trim().length() > 0) {
            this.title = title.trim();
        }
    }
}
