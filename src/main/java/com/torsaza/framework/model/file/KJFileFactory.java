package com.torsaza.framework.model.file;

import com.torsaza.framework.model.file.format.txt.IKJTextFile;
import com.torsaza.framework.model.file.format.txt.KJTextFileChm;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.file.format.txt.KJTextFileRar;
import com.torsaza.framework.model.file.format.txt.KJTextFileTxt;
import com.torsaza.framework.model.file.format.txt.KJTextFileZip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 按扩展名决定文档类型（1 文本，2 HTML，3 图片，4 EPUB）并创建文本文件读取器；同目录的上/下一个文件。
 */
public class KJFileFactory {
    private static final List<String> TEXT = Arrays.asList("TXT", "KOT", "EPUB2", "CHM", "ZIP", "RAR", "UMD", "KEB", "KEA");
    private static final List<String> HTML = Arrays.asList("HTML", "HTM", "XHTML", "MHT");
    private static final List<String> PIC = Arrays.asList("JPG", "JPEG", "PNG", "GIF", "BMP", "DIR", "CBZ");

    public static int getDocumentType(String ext) {
        if (ext == null)
            return 0;
        String e = ext.toUpperCase();
        if (TEXT.contains(e))
            return 1;
        if (HTML.contains(e))
            return 2;
        if (PIC.contains(e))
            return 3;
        if ("EPUB".equals(e))
            return 4;
        return 0;
    }

    public static boolean isKJFile(String ext) {
        return getDocumentType(ext) != 0;
    }

    public static boolean isCoverFile(String ext) {
        String e = ext.toUpperCase();
        return "JPG".equals(e) || "JPEG".equals(e) || "PNG".equals(e) || "GIF".equals(e) || "BMP".equals(e);
    }

    // 读写器有 TXT、KOT、ZIP 和 RAR（内部 TXT）、CHM（内部页面）；其它文本格式（UMD、KEB、EPUB2）没有读写器，打开失败
    public static IKJTextFile createKJTextFile(String ext) {
        if (ext == null)
            return null;
        String e = ext.toUpperCase();
        if ("TXT".equals(e))
            return new KJTextFileTxt();
        if ("KOT".equals(e))
            return new KJTextFileKot();
        if ("ZIP".equals(e))
            return new KJTextFileZip();
        if ("RAR".equals(e))
            return new KJTextFileRar();
        if ("CHM".equals(e))
            return new KJTextFileChm();
        return null;
    }

    private static boolean startsWith(String path, byte[] magic) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[magic.length];
            if (in.read(head) != magic.length)
                return false;
            return Arrays.equals(head, magic);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean isRarFile(String path) {
        return startsWith(path, new byte[]{'R', 'a', 'r', '!'});
    }

    public static boolean isZipFile(String path) {
        return startsWith(path, new byte[]{'P', 'K', 3, 4});
    }

    // 同目录中同一文档类型的文件，按文件名排序
    private static List<String> siblings(int docType, String path) {
        List<String> ret = new ArrayList<String>();
        File dir = new File(path).getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null)
            return ret;
        for (File f : files) {
            if (f.isFile() && getDocumentType(FileInfo.getFileExeName(f.getName())) == docType)
                ret.add(f.getPath());
        }
        Collections.sort(ret, String.CASE_INSENSITIVE_ORDER);
        return ret;
    }

    public static String getNextFile(int docType, String path) {
        List<String> list = siblings(docType, path);
        int i = list.indexOf(new File(path).getPath());
        return i >= 0 && i + 1 < list.size() ? list.get(i + 1) : null;
    }

    public static String getPrevFile(int docType, String path) {
        List<String> list = siblings(docType, path);
        int i = list.indexOf(new File(path).getPath());
        return i > 0 ? list.get(i - 1) : null;
    }
}
