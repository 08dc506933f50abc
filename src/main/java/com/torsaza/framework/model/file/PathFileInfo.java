package com.torsaza.framework.model.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 一个目录（curPath）中的文件列表，可按名称、日期、大小排序。
 */
public class PathFileInfo {
    public File curPath;
    public List<FileInfo> files = new ArrayList<FileInfo>();

    // 列出 curPath 中 filter 接受的文件（filter 为 null 时全部）；curPath 为 null 时列表为空
    public PathFileInfo(File curPath, FileFilter filter) {
        this.curPath = curPath;
        File[] list = curPath == null ? null : curPath.listFiles(filter);
        if (list != null) {
            for (File f : list)
                files.add(new FileInfo(f));
        }
    }

    public int size() {
        return files.size();
    }

    public FileInfo get(int i) {
        return files.get(i);
    }

    public String getAbsolutePath(String name) {
        return new File(curPath, name).getAbsolutePath();
    }

    // 目录在前，再按名称
    public void sortByName() {
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                if (a.isFile != b.isFile)
                    return a.isFile ? 1 : -1;
                return a.fileOrDir.compareToIgnoreCase(b.fileOrDir);
            }
        });
    }

    public void sortByDate(final boolean newestFirst) {
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                int r = Long.compare(a.file.lastModified(), b.file.lastModified());
                return newestFirst ? -r : r;
            }
        });
    }

    public void sortByLength(final boolean largestFirst) {
        Collections.sort(files, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo a, FileInfo b) {
                int r = Long.compare(a.file.length(), b.file.length());
                return largestFirst ? -r : r;
            }
        });
    }
}
