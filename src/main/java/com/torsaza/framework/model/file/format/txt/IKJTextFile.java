package com.torsaza.framework.model.file.format.txt;

import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.encoding.ITextEncoding;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.HyperLinks;

import java.util.List;

/**
 * 文本类文件（TXT、KOT 在线书等）：按文本位置（字节偏移，不含 BOM）读取字节，给出编码、
 * 内部文件（章节）和超链接。
 */
public interface IKJTextFile {
    boolean open(String path);

    boolean isOpen();

    boolean close();

    ITextEncoding getEncoder();

    // 文本字节数（不含 BOM）
    long getTextLength();

    // 文件字节数
    long getLength();

    void setTextPos(long pos);

    // 从当前文本位置读入，返回读到的字节数
    int read(byte[] buf);

    CharSequence getFilePath();

    CharSequence getCompositeFilePath();

    CharSequence getFormatName();

    boolean isCompositeFile();

    List<InnerFileInfo> getInnerFiles();

    InnerFileInfo getCurOpenInnerFile();

    int getCurOpenInnerFileIndex();

    InnerFileInfo getNextInnerFile();

    InnerFileInfo getPrevInnerFile();

    boolean openInnerFile(String name);

    boolean isExistInnerFile(String name);

    List<BookmarkWithContent> getAllChapters();

    List<InnerFileInfo> getCompositeFileChapters();

    boolean canBuildChapters();

    HyperLinks getHypterLinks();

    String getHyperLinkPath(HyperLink link);
}
