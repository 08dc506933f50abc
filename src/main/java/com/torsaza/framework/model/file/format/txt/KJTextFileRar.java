package com.torsaza.framework.model.file.format.txt;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * RAR 复合文件（junrar 读取）：同 ZIP，内部的 TXT 文件是它的内部文件（章节）。
 */
public class KJTextFileRar extends KJTextFileZip {

    @Override
    protected List<String> entryNames(String path) {
        Archive rar = null;
        try {
            rar = new Archive(new File(path));
            List<String> ret = new ArrayList<String>();
            for (FileHeader h : rar.getFileHeaders()) {
                if (!h.isDirectory())
                    ret.add(h.getFileName());
            }
            return ret;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (rar != null) rar.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void extract(String path, String name, OutputStream os) throws Exception {
        Archive rar = new Archive(new File(path));
        try {
            for (FileHeader h : rar.getFileHeaders()) {
                if (name.equals(h.getFileName())) {
                    rar.extractFile(h, os);
                    return;
                }
            }
        } finally {
            rar.close();
        }
    }

    @Override
    public CharSequence getFormatName() {
        return "RAR";
    }
}
