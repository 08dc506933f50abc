package com.torsaza.framework.model.file;

import java.io.File;

/**
 * 文件列表中的一项，以及文件名、扩展名、路径的小工具。
 */
public class FileInfo {
    public File file;
    public String fileOrDir;
    public boolean isFile;
    public boolean isChecked;

    public FileInfo(File file) {
        this.file = file;
        this.fileOrDir = file.getName();
        this.isFile = file.isFile();
    }

    public String formatFileLength() {
        long len = file.length();
        if (len < 1024)
            return len + "B";
        if (len < 1024 * 1024)
            return String.format("%.1fK", len / 1024f);
        return String.format("%.1fM", len / 1024f / 1024f);
    }

    // 扩展名（不含点），没有则为 null
    public static String getFileExeName(String path) {
        if (path == null)
            return null;
        int slash = path.lastIndexOf('/');
        int pos = path.lastIndexOf('.');
        if (pos < 0 || pos < slash)
            return null;
        return path.substring(pos + 1);
    }

    // 所在目录
    public static String getFilePath(String path) {
        if (path == null)
            return null;
        int pos = path.lastIndexOf('/');
        return pos < 0 ? "" : path.substring(0, pos);
    }

    public static String getFileName(String path) {
        if (path == null)
            return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFileNameWithoutExeName(String path) {
        String name = getFileName(path);
        if (name == null)
            return null;
        int pos = name.lastIndexOf('.');
        return pos < 0 ? name : name.substring(0, pos);
    }

    // 去掉 "#书签" 部分
    public static String getFilePathWithoutBookmark(String url) {
        if (url == null)
            return null;
        int pos = url.indexOf('#');
        return pos < 0 ? url : url.substring(0, pos);
    }

    // 把相对路径 name 转成以 dir 为目录的路径
    public static String convertPath(String dir, String name) {
        if (name == null)
            return dir;
        if (name.startsWith("/") || dir == null || dir.length() == 0)
            return name;
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }
}
