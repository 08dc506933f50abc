package com.torsaza.framework.model.file.format.txt;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP 复合文件：内部的 TXT 文件是它的内部文件（章节）。打开 "zip路径|内部路径"（无内部路径时打开第一个），
 * 当前内部文件解压到临时文件后按 TXT 读取。
 */
public class KJTextFileZip extends KJTextFileTxt {
    private String zipPath;
    private List<InnerFileInfo> innerFiles;
    private int curIndex = -1;
    private File temp;

    @Override
    public boolean open(String path) {
        KJFileUrl url = KJFileUrl.parse(path);
        if (url == null || !url.isValid())
            return false;
        List<String> names = entryNames(url.filePath);
        if (names == null)
            return false;
        innerFiles = new ArrayList<InnerFileInfo>();
        for (String name : names) {
            if (isChapterFile(name)) {
                innerFiles.add(new InnerFileInfo(FileInfo.getFileNameWithoutExeName(FileInfo.getFileName(name.replace('\\', '/'))),
                        name, (short) 0, true));
            }
        }
        zipPath = url.filePath;
        if (innerFiles.isEmpty())
            return false;
        return openInnerFile(url.innerFilePath != null ? url.innerFilePath : innerFiles.get(0).innerFilePath);
    }

    // 作为内部文件（章节）读取的文件：TXT
    protected boolean isChapterFile(String name) {
        return "TXT".equalsIgnoreCase(FileInfo.getFileExeName(name));
    }

    // 文件名按 UTF-8 读，不行再按 GBK（中文压缩包常见）
    private static ZipFile openZip(String path) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            zip.size();
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); )
                en.nextElement();
            return zip;
        } catch (Exception e) {
            if (zip != null)
                try {
                    zip.close();
                } catch (Exception e2) {
                }
        }
        try {
            return new ZipFile(new File(path), ZipFile.OPEN_READ, Charset.forName("GBK"));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean openInnerFile(String name) {
        int index = indexOf(name);
        if (index < 0)
            return false;
        try {
            File out = File.createTempFile("zip", ".txt");
            out.deleteOnExit();
            OutputStream os = new FileOutputStream(out);
            try {
                extract(zipPath, name, os);
            } finally {
                os.close();
            }
            if (!super.open(out.getPath())) {
                out.delete();
                return false;
            }
            if (temp != null)
                temp.delete();
            temp = out;
            curIndex = index;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 压缩包中各文件（不含目录）的内部路径，打不开时为 null
    protected List<String> entryNames(String path) {
        ZipFile zip = openZip(path);
        if (zip == null)
            return null;
        List<String> ret = new ArrayList<String>();
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (!e.isDirectory())
                    ret.add(e.getName());
            }
        } finally {
            try {
                zip.close();
            } catch (Exception e) {
            }
        }
        return ret;
    }

    // 把压缩包中的一个文件写到 os
    protected void extract(String path, String name, OutputStream os) throws Exception {
        ZipFile zip = openZip(path);
        if (zip == null)
            throw new IOException(path);
        try {
            InputStream in = zip.getInputStream(zip.getEntry(name));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                os.write(buf, 0, n);
            in.close();
        } finally {
            zip.close();
        }
    }

    private int indexOf(String name) {
        if (innerFiles != null && name != null)
            for (int i = 0; i < innerFiles.size(); i++)
                if (name.equals(innerFiles.get(i).innerFilePath))
                    return i;
        return -1;
    }

    @Override
    public boolean close() {
        boolean ret = super.close();
        if (temp != null) {
            temp.delete();
            temp = null;
        }
        return ret;
    }

    @Override
    public CharSequence getFilePath() {
        InnerFileInfo cur = getCurOpenInnerFile();
        return KJFileUrl.makePath(zipPath, cur == null ? null : cur.innerFilePath);
    }

    @Override
    public CharSequence getCompositeFilePath() {
        return zipPath;
    }

    @Override
    public CharSequence getFormatName() {
        return "ZIP";
    }

    @Override
    public boolean isCompositeFile() {
        return true;
    }

    @Override
    public List<InnerFileInfo> getInnerFiles() {
        return innerFiles;
    }

    @Override
    public InnerFileInfo getCurOpenInnerFile() {
        return curIndex >= 0 ? innerFiles.get(curIndex) : null;
    }

    @Override
    public int getCurOpenInnerFileIndex() {
        return curIndex;
    }

    @Override
    public InnerFileInfo getNextInnerFile() {
        return curIndex >= 0 && curIndex + 1 < innerFiles.size() ? innerFiles.get(curIndex + 1) : null;
    }

    @Override
    public InnerFileInfo getPrevInnerFile() {
        return curIndex > 0 ? innerFiles.get(curIndex - 1) : null;
    }

    @Override
    public boolean isExistInnerFile(String name) {
        return indexOf(name) >= 0;
    }
}
