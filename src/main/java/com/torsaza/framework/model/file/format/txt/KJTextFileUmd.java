package com.torsaza.framework.model.file.format.txt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * UMD books on the shelf: getFaceBook gives the cover picture kept inside the file (the first
 * JPEG in it), or null when there is none. (UMD text is not read: KJFileFactory opens no UMD.)
 */
public class KJTextFileUmd {

    public static byte[] getFaceBook(String path) {
        byte[] data;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
        // JPEG: starts FF D8 FF, ends FF D9
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8 && (data[i + 2] & 0xFF) == 0xFF) {
                for (int j = i + 3; j + 1 < data.length; j++) {
                    if ((data[j] & 0xFF) == 0xFF && (data[j + 1] & 0xFF) == 0xD9) {
                        byte[] jpg = new byte[j + 2 - i];
                        System.arraycopy(data, i, jpg, 0, jpg.length);
                        return jpg;
                    }
                }
                return null;
            }
        }
        return null;
    }
}
