package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.encoding.TextEncoding;

/**
 * 排好的一行文字：字符、每个字符的文本位置（字节偏移）和宽度，行首位置（bookmark）。
 */
public class TextLine {
    public static final int MAX_CHARS = 256;

    public Bookmark bookmark = new Bookmark();
    public char[] text = new char[MAX_CHARS];
    public long[] textPos = new long[MAX_CHARS];
    public byte[] charWidth = new byte[MAX_CHARS];
    public int size;
    public int wordGap;
    public int index;
    public boolean isParagFirstLine;
    public boolean isTitleLine;
    public int whichTitleLine;

    protected int usedWidth;

    public void init() {
        bookmark.txtPos = 0;
        size = 0;
        wordGap = 0;
        index = 0;
        usedWidth = 0;
        isParagFirstLine = false;
        isTitleLine = false;
        whichTitleLine = 0;
    }

    private void add(char c, long pos, int w) {
        text[size] = c;
        textPos[size] = pos;
        charWidth[size] = (byte) w;
        size++;
        usedWidth += w;
    }

    // 放入一个字符；超出行宽（或行满）时不放入并返回 false。空行总能放入一个字符
    public boolean put(IDocument doc, char c, int maxWidth, long pos) {
        int w = doc.getWidth(c);
        if (size >= MAX_CHARS || (size > 0 && usedWidth + w > maxWidth))
            return false;
        add(c, pos, w);
        return true;
    }

    // 标题行的字按 1.5 倍宽度排，没有文本位置
    public boolean putTitleLine(IDocument doc, char c, int maxWidth) {
        int w = doc.getWidth(c) * 3 / 2;
        if (size >= MAX_CHARS || (size > 0 && usedWidth + w > maxWidth))
            return false;
        add(c, -1, w);
        return true;
    }

    // 段首缩进：两个全角空格，每个宽 width
    public void insertSpace(IDocument doc, int maxWidth, long pos, byte width) {
        for (int i = 0; i < 2 && usedWidth + width <= maxWidth && size < MAX_CHARS; i++)
            add('\u3000', pos, width);
    }

    /**
     * 智能换行：换行符后的字符 c 是空白、另一个换行，或本行以句末标点结束时，换行保留为分段；
     * 否则两行接成一段。
     */
    public boolean isEndOfSentence(char c) {
        if (TextEncoding.isSpace(c) || TextEncoding.isChineseSpace(c) || TextEncoding.isNewLine(c)
                || TextEncoding.isUnicodeNewLine(c))
            return true;
        int i = size - 1;
        while (i >= 0 && (TextEncoding.isSpace(text[i]) || TextEncoding.isChineseSpace(text[i])))
            i--;
        if (i < 0)
            return true;
        return "。！？；：…”」』）.!?;:\"')".indexOf(text[i]) >= 0;
    }

    // 西文单词中的字符
    public boolean isWordBreak(char c) {
        return c < 0x100 && Character.isLetterOrDigit(c);
    }

    /**
     * 行尾的西文单词移到下一行：返回断开处的下标，brkPos 为下一行开始位置；
     * 整行是一个词时不断开，返回 -1。
     */
    public int doWordBreak(int maxWidth, Bookmark brkPos) {
        int i = size;
        while (i > 0 && isWordBreak(text[i - 1]))
            i--;
        if (i <= 0 || i == size || TextEncoding.isChineseSpace(text[i - 1]) && i <= 2)
            return -1;
        brkPos.txtPos = textPos[i];
        for (int k = i; k < size; k++)
            usedWidth -= charWidth[k];
        size = i;
        return i;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean isBlank() {
        for (int i = 0; i < size; i++) {
            if (!TextEncoding.isSpace(text[i]) && !TextEncoding.isChineseSpace(text[i]))
                return false;
        }
        return true;
    }

    public String getText() {
        return new String(text, 0, size);
    }
}
