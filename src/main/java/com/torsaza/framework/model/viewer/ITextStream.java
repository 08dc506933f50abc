package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.format.txt.IKJTextFile;

/**
 * 文本流：在文本文件上按字符向前/向后读取，位置为字节偏移。
 */
public interface ITextStream {
    boolean open(IKJTextFile txtFile, int bufSize);

    boolean isOpen();

    boolean close();

    IKJTextFile getTextFile();

    boolean isValidBookmark(long textPos);

    long getBookmark();

    boolean setBookmark(long pos);

    void clearBuf();

    boolean next(char[] outChars);

    boolean prev(char[] outChars);

    boolean isEof();

    boolean isBof();
}
