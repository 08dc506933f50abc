package org.geometerplus.zlibrary.core.filesystem;

import java.io.File;

/**
 * Stand-in for FBReaderJ's ZLPhysicalFile: a book file on disk.
 */
public class ZLPhysicalFile {
    private final File file;

    public ZLPhysicalFile(File file) {
        this.file = file;
    }

    public File javaFile() {
        return file;
    }

    public String getPath() {
        return file.getPath();
    }
}
