package com.torsaza.framework.os.android.vicereading;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Reads the text of a TXT book from a byte position for reading aloud in the background.
 */
public class ReadingTxtReader {
    /** At most this many bytes are read at a time. */
    private static final int MAX_BYTES = 64 * 1024;

    /** The text from byte position pos in the given charset, or null when it cannot be read. */
    public static String getString(CharSequence path, long pos, String charset) {
        if (path == null) {
            return null;
        }
        RandomAccessFile f = null;
        try {
            File file = new File(path.toString());
            f = new RandomAccessFile(file, "r");
            long len = f.length();
            if (pos < 0 || pos >= len) {
                return null;
            }
            int n = (int) Math.min(MAX_BYTES, len - pos);
            byte[] buf = new byte[n];
            f.seek(pos);
            f.readFully(buf);
            return new String(buf, charset);
        } catch (Exception e) {
            return null;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
