package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.encoding.TextEncoding;

/**
 * 向前翻页时读到的一段文字（字符和各自的文本位置）。
 */
public class TextParagraph {
    public int maxCount = 4096;
    public char[] text = new char[maxCount];
    public long[] textPos = new long[maxCount];
    public int size;

    public boolean put(char c, long pos) {
        if (size >= maxCount)
            return false;
        text[size] = c;
        textPos[size] = pos;
        size++;
        return true;
    }

    // 倒序读入的字符翻转为阅读顺序
    public void reverse() {
        for (int i = 0, j = size - 1; i < j; i++, j--) {
            char c = text[i];
            text[i] = text[j];
            text[j] = c;
            long p = textPos[i];
            textPos[i] = textPos[j];
            textPos[j] = p;
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean isBlank() {
        for (int i = 0; i < size; i++) {
            if (!TextEncoding.isSpace(text[i]) && !TextEncoding.isChineseSpace(text[i])
                    && !TextEncoding.isNewLine(text[i]))
                return false;
        }
        return true;
    }

    public void setEmpty() {
        size = 0;
    }
}
