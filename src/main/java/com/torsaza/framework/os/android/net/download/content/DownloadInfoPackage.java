package com.torsaza.framework.os.android.net.download.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解开下载内容包（zip）。
 */
public class DownloadInfoPackage {
    /**
     * 读出包里的各文件。isVerify 为 true 时读出每个文件的内容（读时校验 CRC，损坏的包抛出异常）；
     * 为 false 时只列出文件名，内容为空数组。
     */
    public static DownloadInfoSet unzip(int version, InputStream in, boolean isVerify) throws IOException {
        DownloadInfoSet set = new DownloadInfoSet();
        set.version = version;
        ZipInputStream zin = new ZipInputStream(in);
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (isVerify) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    set.put(entry.getName(), out.toByteArray());
                } else {
                    set.put(entry.getName(), new byte[0]);
                }
            }
        } finally {
            zin.close();
        }
        return set;
    }
}
