package com.torsaza.framework.model.file.format.txt;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;

import java.io.File;
import java.io.FileOutputStream;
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
        innerFiles = new ArrayList<InnerFileInfo>();
        ZipFile zip = openZip(url.filePath);
        if (zip == null)
            return false;
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (!e.isDirectory() && "TXT".equalsIgnoreCase(FileInfo.getFileExeName(e.getName()))) {
                    innerFiles.add(new InnerFileInfo(FileInfo.getFileNameWithoutExeName(FileInfo.getFileName(e.getName())),
                            e.getName(), (short) 0, true));
                }
            }
        } finally {
            try {
                zip.close();
            } catch (Exception e) {
            }
        }
        zipPath = url.filePath;
        if (innerFiles.isEmpty())
            return false;
        return openInnerFile(url.innerFilePath != null ? url.innerFilePath : innerFiles.get(0).innerFilePath);
    }

    // 文件名按 UTF-8 读，不行再按 GBK（中文压缩包常见）
    private static ZipFile openZip(String path) {
        try {
            ZipFile zip = new ZipFile(path);
            zip.size();
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); )
                en.nextElement();
            return zip;
        } catch (Exception e) {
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
        ZipFile zip = openZip(zipPath);
        if (zip == null)
            return false;
        try {
            ZipEntry entry = zip.getEntry(name);
            File out = File.createTempFile("zip", ".txt");
            out.deleteOnExit();
            InputStream in = zip.getInputStream(entry);
            OutputStream os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                os.write(buf, 0, n);
            os.close();
            in.close();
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
        } finally {
            try {
                zip.close();
            } catch (Exception e) {
            }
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
