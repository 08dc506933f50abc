package com.torsaza.framework.model.file.format.pic;

import com.torsaza.framework.model.file.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 图片集：一个目录（或一张图片所在的目录）中的图片，或 CBZ 压缩包中的图片，按名称排序。
 */
public class KJPicFileDir implements IKJPicFile {
    private final List<String> names = new ArrayList<String>();
    private File dir;
    private ZipFile zip;
    private String path;

    // 打开 path；返回 path 本身在图片集中的序号（目录或压缩包为 0），失败为 -1
    public int open(String path) {
        File f = new File(path);
        try {
            if (f.isFile() && "CBZ".equalsIgnoreCase(FileInfo.getFileExeName(path))) {
                zip = new ZipFile(f);
                this.path = path;
                java.util.Enumeration<? extends ZipEntry> en = zip.entries();
                while (en.hasMoreElements()) {
                    ZipEntry e = en.nextElement();
                    if (!e.isDirectory() && isPic(e.getName()))
                        names.add(e.getName());
                }
                Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
                return names.isEmpty() ? -1 : 0;
            }
            dir = f.isDirectory() ? f : f.getParentFile();
            this.path = dir == null ? null : dir.getPath();
            String[] list = dir == null ? null : dir.list();
            if (list == null)
                return -1;
            for (String n : list) {
                if (isPic(n))
                    names.add(n);
            }
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            return f.isDirectory() ? (names.isEmpty() ? -1 : 0) : names.indexOf(f.getName());
        } catch (IOException e) {
            return -1;
        }
    }

    private static boolean isPic(String name) {
        String ext = String.valueOf(FileInfo.getFileExeName(name)).toUpperCase();
        return "JPG".equals(ext) || "JPEG".equals(ext) || "PNG".equals(ext) || "GIF".equals(ext) || "BMP".equals(ext);
    }

    // 图片集本身：目录或 CBZ 文件
    public String getPath() {
        return path;
    }

    public void close() {
        try {
            if (zip != null)
                zip.close();
        } catch (IOException e) {
        }
        zip = null;
    }

    @Override
    public int getPicCount() {
        return names.size();
    }

    @Override
    public String getPicName(int index) {
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    @Override
    public byte[] getPicData(int index) {
        String name = getPicName(index);
        if (name == null)
            return null;
        try {
            java.io.InputStream in = zip != null ? zip.getInputStream(zip.getEntry(name))
                    : new FileInputStream(new File(dir, name));
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
