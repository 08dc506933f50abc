package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.ViewerSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页文字：若干 TextLine，最多 maxLineCount 行，每行宽 maxLineWidth。
 * 在线书章节首页的上方有 emptyLineEnd 个空行，其后到 titleLineEnd 为标题行。
 */
public class TextPage {
    public static final int CONTENT_LENGTH = 50;

    public List<TextLine> lines = new ArrayList<TextLine>();
    public int maxLineCount = 1;
    public int maxLineWidth = 1;
    public int emptyLineEnd = 1;
    public int titleLineEnd = 1;
    public boolean isAdvertPage;
    public int startY;
    public int endY;

    private HyperLinks links;
    private Annotations annotations;
    private TextRange selection;

    // 由设置的文字区和字体算出每页行数与行宽
    public void calcLayout(ViewerSetting setting) {
        Rect area = setting.getTextArea(false);
        TextFont font = setting.txtTheme.font;
        maxLineWidth = Math.max(1, area.width());
        int h = font.getHeight();
        // 最后一行不需要行距
        maxLineCount = Math.max(1, (area.height() + font.rowGap) / (h > 0 ? h : 1));
    }

    public void copySetting(TextPage src) {
        maxLineCount = src.maxLineCount;
        maxLineWidth = src.maxLineWidth;
        emptyLineEnd = src.emptyLineEnd;
        titleLineEnd = src.titleLineEnd;
    }

    public void clear() {
        for (TextLine line : lines)
            TextLinePool.free(line);
        lines.clear();
        isAdvertPage = false;
        links = null;
        annotations = null;
        selection = null;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    public boolean isFull() {
        return lines.size() >= maxLineCount;
    }

    // 滚屏时屏幕下方多读了一行
    public boolean isScrollFull() {
        return lines.size() > maxLineCount;
    }

    public boolean isFirstPage() {
        return !lines.isEmpty() && lines.get(0).bookmark.txtPos == 0;
    }

    public TextLine getLine(int i) {
        return lines.get(i);
    }

    public void addLine(TextLine line) {
        lines.add(line);
    }

    public void addEmptyLine(boolean atTail) {
        TextLine line = TextLinePool.alloc();
        if (atTail)
            lines.add(line);
        else
            lines.add(0, line);
    }

    public void removeFirstLine() {
        if (!lines.isEmpty())
            TextLinePool.free(lines.remove(0));
    }

    public void removeLastLine() {
        if (!lines.isEmpty())
            TextLinePool.free(lines.remove(lines.size() - 1));
    }

    // 页首位置（复本）
    public Bookmark getBookmark() {
        if (lines.isEmpty())
            return null;
        return new Bookmark(lines.get(0).bookmark.txtPos);
    }

    public Bookmark getLastLineBookmark() {
        if (lines.isEmpty())
            return null;
        return new Bookmark(lines.get(lines.size() - 1).bookmark.txtPos);
    }

    // 页中最后一个字的位置
    public Bookmark getLastWordBookmark() {
        for (int i = lines.size() - 1; i >= 0; i--) {
            TextLine line = lines.get(i);
            for (int k = line.size - 1; k >= 0; k--) {
                if (line.textPos[k] >= 0)
                    return new Bookmark(line.textPos[k]);
            }
        }
        return null;
    }

    // 页首位置和页首的一段文字
    public BookmarkWithContent getBookmarkWithContent() {
        if (lines.isEmpty())
            return null;
        BookmarkWithContent bm = new BookmarkWithContent();
        bm.txtPos = lines.get(0).bookmark.txtPos;
        for (TextLine line : lines) {
            if (line.isTitleLine)
                continue;
            for (int i = 0; i < line.size && bm.getContentLength() < CONTENT_LENGTH; i++) {
                char c = line.text[i];
                if (bm.getContentLength() == 0 && (TextEncoding.isSpace(c) || TextEncoding.isChineseSpace(c)))
                    continue;
                bm.add(c);
            }
            if (bm.getContentLength() >= CONTENT_LENGTH)
                break;
        }
        return bm;
    }

    // 从第 start 行起的文字，行与行直接相连，段落之间以换行分开
    public String getTextFromLineIndex(int start) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            if (line.isParagFirstLine && sb.length() > 0)
                sb.append('\n');
            sb.append(line.text, 0, line.size);
        }
        return sb.toString();
    }

    /**
     * 本页的段落（朗读用）：每段的序号和首末行号，段首行（isParagFirstLine）开始新的一段，
     * 与 getTextFromLineIndex(0) 的分段一致。
     */
    public List<com.torsaza.framework.os.android.vicereading.ReadingParagraph> getParagraphs() {
        List<com.torsaza.framework.os.android.vicereading.ReadingParagraph> list =
                new ArrayList<com.torsaza.framework.os.android.vicereading.ReadingParagraph>();
        int start = 0;
        for (int i = 1; i <= lines.size(); i++) {
            if (i == lines.size() || lines.get(i).isParagFirstLine) {
                list.add(new com.torsaza.framework.os.android.vicereading.ReadingParagraph(list.size(), start, i - 1));
                start = i;
            }
        }
        return list;
    }

    /**
     * 把向前读到的一段排成行插到页首，排法与向后读行相同（TextStreamReader.readNextLine）：
     * 段首缩进并去掉段首空白；段中的换行在智能换行时按 TextLine.isEndOfSentence 决定分段或接行；
     * 压缩空行（zipBlankCount 为 1）时段与段之间空一行。超出每页行数时去掉最上面的行。
     */
    public void insertHeader(IDocument doc, TextParagraph parag, long pos, ViewerSetting setting) {
        List<TextLine> newLines = new ArrayList<TextLine>();
        boolean indent = setting.txtTypeset.isFirstLineIndent;
        byte indentWidth = (byte) setting.txtTheme.font.size;
        TextLine line = newParagLine(doc, parag.size > 0 ? parag.textPos[0] : pos, indent, indentWidth);
        boolean newPara = true;
        boolean isCur = false;
        for (int i = 0; i < parag.size; i++) {
            char c = parag.text[i];
            if (isCur) {
                isCur = false;
                if (line.isEndOfSentence(c)) {
                    newLines.add(line);
                    if (setting.txtTypeset.zipBlankCount == 1) {
                        TextLine blank = TextLinePool.alloc();
                        blank.isParagFirstLine = true;
                        blank.bookmark.txtPos = parag.textPos[i];
                        newLines.add(blank);
                    }
                    line = newParagLine(doc, parag.textPos[i], indent, indentWidth);
                }
            }
            if (indent && newPara && (TextEncoding.isSpace(c) || TextEncoding.isChineseSpace(c)))
                continue;
            if (TextEncoding.isNewLine(c) || TextEncoding.isUnicodeNewLine(c)) {
                // \r\n 算一次换行
                if (TextEncoding.isNewLine(c) && i + 1 < parag.size && TextEncoding.isNewLine(parag.text[i + 1]))
                    i++;
                newPara = true;
                if (setting.txtTypeset.isSmartEnter) {
                    isCur = true;
                } else if (i + 1 < parag.size) {
                    newLines.add(line);
                    line = newParagLine(doc, parag.textPos[i + 1], indent, indentWidth);
                }
                continue;
            }
            newPara = false;
            if (!line.put(doc, c, maxLineWidth, parag.textPos[i])) {
                if (setting.txtTypeset.isWordBreak && line.isWordBreak(c)) {
                    Bookmark brk = new Bookmark();
                    if (line.doWordBreak(maxLineWidth, brk) >= 0) {
                        // 从断开处重排
                        while (i > 0 && parag.textPos[i - 1] >= brk.txtPos)
                            i--;
                    }
                }
                newLines.add(line);
                line = TextLinePool.alloc();
                line.bookmark.txtPos = parag.textPos[i];
                line.put(doc, parag.text[i], maxLineWidth, parag.textPos[i]);
            }
        }
        newLines.add(line);
        lines.addAll(0, newLines);
        while (lines.size() > maxLineCount)
            removeFirstLine();
    }

    private static TextLine newParagLine(IDocument doc, long pos, boolean indent, byte indentWidth) {
        TextLine line = TextLinePool.alloc();
        line.bookmark.txtPos = pos;
        line.isParagFirstLine = true;
        if (indent)
            line.insertSpace(doc, Integer.MAX_VALUE, pos, indentWidth);
        return line;
    }

    public void initFontEnv(IDocument doc, ViewerSetting setting) {
        IDocumentRender r = doc.getDocRender();
        if (r instanceof ITextDocumentRender)
            ((ITextDocumentRender) r).iniFontEnv(setting);
    }

    public void restoreFontEnv(IDocument doc, ViewerSetting setting) {
        IDocumentRender r = doc.getDocRender();
        if (r instanceof ITextDocumentRender)
            ((ITextDocumentRender) r).restoreFontEnv(setting);
    }

    // 第一行的左上角；逐像素滚屏和拖动翻页时向上偏移 curRowOffset
    public void calcFirstLinePos(Point pt, ViewerSetting setting) {
        Rect area = setting.getTextArea(false);
        pt.x = area.left;
        pt.y = area.top;
    }

    public void calcFirstLinePos(Point pt, int lineCount, ViewerSetting setting) {
        calcFirstLinePos(pt, setting);
        if (setting.txtSetting.isScrollPixelMode() || setting.txtSetting.isDragPageMode())
            pt.y -= setting.txtSetting.curRowOffset;
    }

    // 最后一行的左上角（inPage 为 true 时不超过本页行数）
    public void calcLastLinePos(Point pt, boolean inPage, ViewerSetting setting) {
        calcFirstLinePos(pt, lines.size(), setting);
        int n = lines.size() - 1;
        if (inPage && n > maxLineCount - 1)
            n = maxLineCount - 1;
        if (n < 0)
            n = 0;
        pt.y += lineTop(n, setting);
    }

    // 第 n 行相对第一行的纵向位置（在线书首页的标题行为 1.5 倍行高）
    private int lineTop(int n, ViewerSetting setting) {
        int h = setting.txtTheme.font.getHeight();
        int y = 0;
        for (int i = 0; i < n && i < lines.size(); i++) {
            TextLine line = lines.get(i);
            y += line.isTitleLine && isFirstPage() && i < titleLineEnd ? h * 3 / 2 : h;
        }
        return y;
    }

    // 第 line 行第 idx 个字所占的矩形
    public Rect getLocation(int lineIdx, int idx, ViewerSetting setting) {
        if (lineIdx < 0 || lineIdx >= lines.size())
            return null;
        TextLine line = lines.get(lineIdx);
        Point pt = new Point();
        calcFirstLinePos(pt, lines.size(), setting);
        int x = pt.x;
        for (int i = 0; i < idx && i < line.size; i++)
            x += line.charWidth[i] + line.wordGap;
        int w = idx < line.size ? line.charWidth[idx] : 0;
        int top = pt.y + lineTop(lineIdx, setting);
        return new Rect(x, top, x + w, top + setting.txtTheme.font.size);
    }

    public void scrollPixel(ScrollResult sr, ViewerSetting setting) {
        sr.clear();
        int h = setting.txtTheme.font.getHeight();
        setting.txtSetting.curRowOffset += setting.txtSetting.curScrollMode.scrollPixels;
        if (setting.txtSetting.curRowOffset >= h) {
            setting.txtSetting.curRowOffset -= h;
            sr.removeLinesCount = 1;
            sr.addLinesCount = 1;
        }
        if (lines.size() <= maxLineCount)
            sr.addLinesCount = 1;
    }

    public void scrollDrop(ScrollResult sr, ViewerSetting setting) {
        sr.clear();
        int h = setting.txtTheme.font.getHeight();
        int old = setting.txtSetting.curRowOffset / h;
        setting.txtSetting.curRowOffset += setting.txtSetting.curScrollMode.scrollPixels;
        if (setting.txtSetting.curRowOffset / h != old) {
            sr.removeLinesCount = 1;
            sr.addLinesCount = 1;
        }
        if (setting.txtSetting.curRowOffset >= h * maxLineCount)
            setting.txtSetting.curRowOffset -= h * maxLineCount;
    }

    // 拖动 curPos 像素：正数向后，负数向前；算出移走和补入的行数
    public void scrollNormalDrag(int curPos, ScrollResult sr, ViewerSetting setting) {
        sr.clear();
        int h = setting.txtTheme.font.getHeight();
        int offset = setting.txtSetting.curRowOffset + curPos;
        if (offset >= 0) {
            sr.removeLinesCount = offset / h;
            sr.addLinesCount = sr.removeLinesCount + (lines.size() <= maxLineCount ? 1 : 0);
            offset %= h;
        } else {
            int n = (-offset + h - 1) / h;
            sr.addLinesCount = n;
            sr.removeLinesCount = n;
            offset += n * h;
        }
        setting.txtSetting.curRowOffset = offset;
    }

    public void findLink(HyperLinks all) {
        links = all;
    }

    public HyperLinks getLinks() {
        return links;
    }

    public void findAnnotation(Annotations all) {
        annotations = all;
    }

    public Annotations getAnnotations() {
        return annotations;
    }

    public void setSelection(TextRange range) {
        selection = range;
    }

    public TextRange getSelection() {
        return selection;
    }
}
