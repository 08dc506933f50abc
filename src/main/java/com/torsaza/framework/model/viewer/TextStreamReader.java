/*
 * Reads text through an ITextStream cursor and turns it into view lines, pages read forwards or
 * backwards, paragraphs read backwards, chapter title lists and search hits. Forward reading runs
 * readNextPage into readLocalBookNextPage or readOnlineBookNextPage, then readNextNonBlankLine,
 * then readNextLine, which pulls characters with stream.next and pushes them into a TextLine.
 * Backward reading runs readPrevPage into readPrevParagraph (or its Ansi variant) and inserts each
 * paragraph at the page head. The reader's state (lastReadPos, nextLineIsNewLine and
 * blankLineCount) carries across calls, so the next line can tell whether it starts a paragraph or
 * follows a compressed blank line. open must succeed first, because most methods use the stream
 * directly.
 */
package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.encoding.ITextEncoding;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.file.format.txt.IKJTextFile;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns at most one stream at a time. The cursor position lives in the stream, so each read method
 * advances or restores that shared position.
 */
public final class TextStreamReader
{
    protected ITextStream  stream;         // 数据流
    protected Bookmark     lastReadPos;          // 上次读行过程中流最终定位
    protected boolean      nextLineIsNewLine;    // 下一行是否是新起的行
    /**
     * Set to 1 when a single blank line has been emitted to separate paragraphs, and reset to 0
     * whenever readNextLine crosses a line break. This lets the blank-line compression emit only
     * one blank line per break.
     */
    protected int          blankLineCount;
    
    // ------------------------------------------------------------------------
    private char[]         readChar;
    /**
     * Holds the character examined after a newline, so the main character in readChar is not
     * clobbered.
     */
    private char[]         lookaheadChar;

    /**
     * The stream stays null until open is called, so only the null-checked getters work before
     * then.
     */
    public TextStreamReader()
    {
        lastReadPos = new Bookmark();

        nextLineIsNewLine = false;
        blankLineCount = 0;

        readChar = new char[1];
        lookaheadChar = new char[1];
    }

    // ------------------------------------------------------------------------
    public boolean open(ITextStream stream, long startPos)
    {
        // Only a stream that is already open is accepted. The old stream is closed before the new
        // one is stored.
        if (stream != null && stream.isOpen()) 
        {
            this.close();

            long pos;

            this.stream = stream;
            // An out-of-range start position falls back to the beginning of the text rather than
            // failing.
            if (!this.stream.isValidBookmark(startPos)) 
            {
                pos = 0;
            } 
            else 
            {
                pos = startPos;
            }

            // The result is whether the stream accepted the position. Unlike openInnerFile, this
            // does not reset nextLineIsNewLine or lastReadPos.
            return this.stream.setBookmark(pos);
        }

        return false;
    }

    public boolean openInnerFile(String name, long startPos)
    {
        // Short-circuit order matters: the name is checked for existence before the text file is
        // asked to switch, and each step needs the one before it to be non-null.
        if (stream != null 
                && stream.getTextFile() != null 
                && (name != null && this.isExistInnerFile(name)) 
                && stream.getTextFile().openInnerFile(name)) 
        {
            // lastReadPos is set to 0 so readNextLine keeps the paragraph-start flag only when
            // reading begins at 0. With startPos 500, the first readNextLine sees 500 != 0 and
            // clears the flag.
            nextLineIsNewLine = true;
            lastReadPos.txtPos = 0;
            blankLineCount = 0;
            // Drops characters buffered from the previous inner file before repositioning, so
            // stale text is not returned.
            stream.clearBuf();

            // The result of setBookmark is not checked, so this branch returns true even if the
            // position is rejected.
            stream.setBookmark(startPos);

            return true;
        }

        return false;
    }

    public boolean openInnerFile(String name, boolean atEnd)
    {
        if (stream != null 
                && stream.getTextFile() != null 
                && (name != null && this.isExistInnerFile(name))) 
        {
            IKJTextFile file = stream.getTextFile();
            if (file.openInnerFile(name)) 
            {
                nextLineIsNewLine = true;
                lastReadPos.txtPos = 0;
                blankLineCount = 0;

                long pos;

                if (atEnd) 
                {
                    // With atEnd set, the cursor sits after the last character, where only
                    // backward reads return text.
                    pos = file.getTextLength();
                } 
                else 
                {
                    pos = 0;
                }

                stream.clearBuf();
                stream.setBookmark(pos);

                return true;
            }
        }
        return false;
    }

    public IKJTextFile getTextFile()
    {
        return (stream != null) 
                ? stream.getTextFile()  
                : null;
    }

    public boolean isOpen()
    {
        return (stream != null) 
                ? stream.isOpen()   
                : false;
    }

    public boolean isExistInnerFile(String name)
    {
        // Requires an open stream; the callers in this class check stream first.
        return stream.getTextFile().isExistInnerFile(name);
    }

    public boolean close()
    {
        // Calling close again is a no-op, and it always reports true.
        if (stream != null) 
        {
            stream.close();
            stream = null;
        }

        return true;
    }

    public String getFullPath()
    {
        return (stream != null) 
                ? stream.getTextFile().getFilePath().toString() 
                : "";
    }

    public CharSequence getRealPath()
    {
        if (stream != null) 
        {
            IKJTextFile file = stream.getTextFile();

            // The composite path is preferred when present; otherwise the plain file path is
            // returned. Without a stream the result is "".
            CharSequence path = file.getCompositeFilePath();
            if (path != null) 
            {
                return path;
            } 
            else 
            {
                return file.getFilePath();
            }
        }
        return "";
    }

    public long getTextLength()
    {
        return (stream != null) 
                ? stream.getTextFile().getTextLength()  
                : 0;
    }

    // -------------------------------------------------------------------------
    List<BookmarkWithContent> findAllChapter(char titleH, char titleT)
    {
        BookmarkWithContent chapterTemp;
        List<BookmarkWithContent> chapterAll;
        char[] c;
        long pos;
        int dN;
        boolean isNew;

        if (!isOpen()) 
        {
            return null;
        }

        // Rewinds to a default Bookmark through setBookmark, which also recomputes the paragraph
        // flags before the full scan starts.
        setBookmark(new Bookmark());

        chapterTemp = null;
        c = new char[2];
        isNew = false;
        chapterAll = new ArrayList<BookmarkWithContent>();

        for (;;) 
        {
            // isNew means the last character read broke a title pattern but may itself begin a new
            // one, so the stream steps back one character to re-examine it. For example, with
            // header 第, the text 第第1章 is rescanned from the second 第. If the step back fails, the
            // scan returns null.
            if (isNew && !stream.prev(c)) 
            {
                return null;
            }

            if (chapterTemp == null) 
            {
                chapterTemp = new BookmarkWithContent();
            } 
            else 
            {
                // An unstored candidate is cleared and reused. A stored one is set to null at the
                // point it is added, so it is never cleared here.
                chapterTemp.clear();
            }

            // Position and progress fraction are taken before the header is read, so a chapter
            // points at its header character.
            chapterTemp.txtPos = stream.getBookmark();
            chapterTemp.percent = (float)chapterTemp.txtPos / getTextLength();

            if (!stream.next(c)) 
            {
                this.removeDupChapters(chapterAll);
                return chapterAll;
            }

            if (titleH == c[0]) 
            { // title header
                chapterTemp.add(c[0]);

                c[0] = TextEncoding.space();

                do 
                {
                    // The header may be followed by any run of ASCII or Chinese spaces before the
                    // digits. End of text here returns the chapters found so far, and the partial
                    // candidate is dropped.
                    if (TextEncoding.isSpace(c[0]) || TextEncoding.isChineseSpace(c[0])) 
                    {
                        if (!stream.next(c)) 
                        {
                            this.removeDupChapters(chapterAll);
                            return chapterAll;
                        }
                    } 
                    else 
                    {
                        break;
                    }
                } while (true);

                // 查找 digital
                dN = 0;
                // Digits are copied into the title, and dN counts them. A title needs at least one
                // digit between header and tail.
                while (TextEncoding.isDigital(c[0])) 
                {
                    dN++;

                    // digital add to temp chapter ----------
                    chapterTemp.add(c[0]);
                    // --------------------------------------

                    if (!stream.next(c)) 
                    {
                        this.removeDupChapters(chapterAll);
                        return chapterAll;
                    }
                }

                // Only ASCII spaces are skipped between the digits and the tail, unlike the skip
                // after the header.
                if (dN != 0) 
                { // found digital
                    // 跳过 Space 字符
                    while (TextEncoding.isSpace(c[0])) 
                    {
                        if (!stream.next(c)) 
                        {
                            this.removeDupChapters(chapterAll);
                            return chapterAll;
                        }
                    }

                    // 标题尾
                    if (c[0] == titleT) 
                    { 
                        // title tail
                        chapterTemp.add(c[0]);

                        // Position right after the tail. The scan resumes here after the rest of
                        // the line is copied, so a header inside that copied text is still found.
                        pos = stream.getBookmark();

                        // 读取标题剩余内容, 直到换行或达到长度上限
                        while (chapterTemp.getContentLength() < 99) 
                        {
                            // The title keeps collecting until a newline, end of text, or 99
                            // content characters counted from the header onward.
                            if (!stream.next(c)) 
                            {
                                break;
                            }

                            if (TextEncoding.isNewLine(c[0])) 
                            {
                                break;
                            }

                            chapterTemp.add(c[0]);
                        }

                        chapterAll.add(chapterTemp);
                        // Nulled so the next candidate gets a new object instead of clearing the
                        // stored one.
                        chapterTemp = null;

                        stream.setBookmark(pos);

                        isNew = false;

                        continue;
                    } 
                    else if (c[0] != titleH) 
                    {
                        // Digits were followed by something other than the tail or another header.
                        // That character is consumed and not re-examined.
                        isNew = false;
                        continue;
                    }
                }

                // Reached when there were no digits, or when the digits were followed by another
                // header. The next pass steps back to re-read that character.
                isNew = true;

                continue;
            }

            isNew = false;
        }
    }

    /**
     * Walks the list once and compares each title, with ASCII spaces removed and case ignored, to
     * the previous distinct title. On a match the earlier entry is removed, so a run of equal
     * titles keeps only its last one. For example, ["1章 A", "1章A", "2章"] becomes ["1章A", "2章"]:
     * index 0 is removed, and i steps back so the shifted element is not skipped.
     */
    private void removeDupChapters(List<BookmarkWithContent> list)
    {
        if (list == null || list.size() <= 0) 
        {
            return;
        }

        int i;
        String strPre;
        String strCur;
        BookmarkWithContent chapter;

        strPre = "";

        for (i = 0; i < list.size(); i++) 
        {
            chapter = list.get(i);
            // replaceAll treats " " as a regex that matches only the plain space character.
            strCur = chapter.content.toString().replaceAll(" ", "");
            if (strCur.equalsIgnoreCase(strPre)) 
            {
                if (i > 0) 
                {
                    list.remove(i - 1);
                    i--;
                }
            } 
            else 
            {
                strPre = strCur;
            }
        }
    }

    // ------------------------------------------------------------------------
    public SearchResult search(int N, String str, SearchCallback sc)
    {
        // Needs an open stream not at its end and a non-empty search string.
        if (this.isOpen() 
                && !this.isEof() 
                && str != null && str.length() >= 1) 
        {
            char[] c = new char[2];
            // First skips N characters from the current position, for example to step past a
            // previous hit. Running out while skipping means no match.
            for (int i = 0; i < N; i++) 
            {
                if (!stream.next(c)) 
                {
                    return SearchResult.NoFound;
                }
            }

            boolean isFound;
            long bookmarkA;
            long bookmarkB;
            long retPos;

            // Cancellation is polled once per candidate start character. After a cancel, the
            // result is NoFound and the stream stays where it stopped.
            while (sc == null || !sc.isCancel()) 
            {
                bookmarkA = stream.getBookmark();
                if (!stream.next(c)) 
                {
                    break;
                }

                if (str.charAt(0) != c[0]) 
                {
                    continue;
                }

                // bookmarkB is the position just after the first matched character, used to
                // restart after a partial match.
                bookmarkB = stream.getBookmark();

                isFound = true;

                // check next char
                for (int i = 1; i < str.length(); i++) 
                {
                    if (!stream.next(c)) 
                    {
                        // End of text in the middle of a candidate ends the whole search with no
                        // match.
                        return SearchResult.NoFound;
                    }

                    if (str.charAt(i) != c[0]) 
                    {
                        isFound = false;
                        break;
                    }
                }

                if (isFound) 
                {
                    retPos = stream.getBookmark();
                    // The hit spans from before its first character to after its last. The stream
                    // is left at the end of the hit.
                    return new SearchResult(true, bookmarkA, retPos);
                }

                // Restarting one character after the candidate start lets overlapping matches be
                // found. For example, "aab" in "aaab" fails at offset 0 and then matches at offset
                // 1.
                stream.setBookmark(bookmarkB);
            }
        }

        return SearchResult.NoFound;
    }

    // ------------------------------------------------------------------------
    public List<BookmarkWithContent> getAllChapters()
    {
        // Delegates to the text file; null when nothing is open.
        return stream != null 
                ? stream.getTextFile().getAllChapters() 
                : null;
    }

    public List<InnerFileInfo> getCompositeFileChapters()
    {
        return stream != null 
                ? stream.getTextFile().getCompositeFileChapters() 
                : null;
    }

    // -------------------------------------------------------------------------
    /* 为下一行准备绘制数据 */
    public boolean readNextLine(IDocument docment, int maxWidth, TextLine outLine, ViewerSetting config)
    {
        boolean isOk;

        isOk = false;
        // Records where this line starts. The stream may have been moved since the last read.
        outLine.bookmark.txtPos = stream.getBookmark();
        // If the stream no longer sits where the previous line ended, the paragraph-start flag is
        // stale. It is cleared so a jumped-to position is not indented.
        if (outLine.bookmark.txtPos != lastReadPos.txtPos) 
        {
            nextLineIsNewLine = false;
        }

        // The indent is inserted only on a paragraph's first line and only when indenting is
        // enabled.
        if (nextLineIsNewLine && config.txtTypeset.isFirstLineIndent) 
        {
            outLine.insertSpace(docment, maxWidth, outLine.bookmark.txtPos, (byte)config.txtTheme.font.size);
        }

        outLine.isParagFirstLine = nextLineIsNewLine;

        boolean isCur;
        long bookmark;

        isCur = false;

        for (;;) 
        {
            bookmark = stream.getBookmark();
            if (!stream.next(readChar)) 
            {
                break;
            }

            // isCur means a line break was just passed with smart enter on. If the next character
            // ends a sentence per TextLine, it is pushed back and the line ends. Otherwise the
            // break is dropped and the text continues on the same line.
            if (isCur) 
            {
                if (outLine.isEndOfSentence(readChar[0])) 
                {
                    stream.setBookmark(bookmark);
                    isOk = true;
                    break;
                }

                isCur = false;
            }

            // While still at a paragraph start with indenting on, leading ASCII or Chinese spaces
            // are discarded, because the indent replaces them.
            if (config.txtTypeset.isFirstLineIndent 
                    && (TextEncoding.isSpace(readChar[0]) 
                            || TextEncoding.isChineseSpace(readChar[0])) 
                    && nextLineIsNewLine) 
            {
                // 去掉段开始的空格
                continue;
            }

            // ----------------------------------------------------------------
            if (TextEncoding.isNewLine(readChar[0])) 
            {
                // Peeks one character past the newline. If it is also a newline, it is consumed as
                // part of the same break; otherwise the stream is put back.
                long newLinePos = stream.getBookmark();
                if (!stream.next(readChar)) 
                {
                    break;
                }

                // 两个连续的换行符 (如 \r\n) 作为一次换行
                if (!TextEncoding.isNewLine(readChar[0])) 
                {
                    stream.setBookmark(newLinePos);
                }

                nextLineIsNewLine = true;
                blankLineCount = 0;

                // With smart enter, the break does not end the line yet; the next character
                // decides.
                if (config.txtTypeset.isSmartEnter) 
                {
                    isCur = true;
                    continue;
                }

                isOk = true;
                break;
            }

            // ----------------------------------------------------------------
            if (TextEncoding.isUnicodeNewLine(readChar[0])) 
            { 
                // Unicode 行分隔符
                nextLineIsNewLine = true;
                blankLineCount = 0;

                if (config.txtTypeset.isSmartEnter) 
                {
                    isCur = true;
                    continue;
                }

                isOk = true;
                break;
            }

            // ----------------------------------------------------------------
            nextLineIsNewLine = false;
            // put refuses a character that would exceed maxWidth, and that character must start
            // the next line.
            if (!outLine.put(docment, readChar[0], maxWidth, bookmark)) 
            {
                // 超过边线
                if (config.txtTypeset.isWordBreak && outLine.isWordBreak(readChar[0])) 
                {
                    Bookmark brkPos = new Bookmark();
                    // doWordBreak reports a break point at or above 0 in brkPos. Rewinding there
                    // moves the partial word to the next line. A negative result means the word
                    // alone is wider than the line, so the line is cut at the overflowing
                    // character.
                    if (outLine.doWordBreak(maxWidth, brkPos) >= 0) 
                    {
                        stream.setBookmark(brkPos.txtPos);
                        isOk = true;
                        break;
                    } 
                    else 
                    { 
                        // 整个词超过显示范围,强制折开
                        stream.setBookmark(bookmark);
                        isOk = true;
                        break;
                    }
                } 
                else 
                {
                    stream.setBookmark(bookmark);
                    isOk = true;
                    break;
                }
            }
        }

        // Where this line ended. The next call compares its start with this to decide if the
        // paragraph flag still holds.
        lastReadPos.txtPos = stream.getBookmark();
        return isOk;
    }

    /**
     * Puts the given title text into the line character by character until putTitleLine refuses
     * one. Characters past that point are dropped, the stream is not touched, and the result is
     * always true.
     */
    public boolean readTitleLine(IDocument document, int maxWidth, TextLine outLine, ViewerSetting config, String strTemp)
    {

        char[] chs = strTemp.toCharArray();
        int nLen = chs.length;

        for (int i = 0; i < nLen; i++) 
        {

            if (outLine.putTitleLine(document, chs[i], maxWidth)) 
            {

            } 
            else 
            {
                break;
            }
        }

        return true;
    }

    /**
     * Reads lines until one is non-blank, unless zipBlankCount is negative (keep blanks), in which
     * case the first line is returned as is. The line's bookmark is then reset to where reading
     * began, so skipped blank lines count as part of this line. The result is false once the
     * stream runs out, and whatever was read before that stays in outLine.
     */
    public boolean readNextNonBlankLine(IDocument docment, int maxWidth, TextLine outLine, ViewerSetting config)
    {
        long bookmark;
        boolean isOk;

        bookmark = stream.getBookmark();
        isOk = true;

        while (isOk) 
        {
            if (!this.readNextLine(docment, maxWidth, outLine, config)) 
            {
                isOk = false;
                // Setting isOk false ends the while loop at its next test, so continue works here
                // as a loop exit.
                continue;
            }

            // A line that is empty or all blank is discarded with init and read again.
            if (config.txtTypeset.zipBlankCount < 0 
                    || (!outLine.isEmpty() && !outLine.isBlank())) 
            {
                // 保留空行, 或不是空行
                break;
            }

            // 空行, 重新读取
            outLine.init();
        }

        // Overrides the start that readNextLine stored, so the line's range covers any skipped
        // blank lines.
        outLine.bookmark.txtPos = bookmark;
        return isOk;
    }

    /**
     * Appends one line to the page for scrolling, between initFontEnv and restoreFontEnv.
     */
    public boolean readScrollNextLine(IDocument docment, TextPage inOutPage, boolean isScorllBarShowed, ViewerSetting config)
    {
        boolean isOk = false;

        inOutPage.initFontEnv(docment, config);
        if (!this.isEof()) 
        {
            isOk = true;

            inOutPage.addEmptyLine(true);
            // With zipBlankCount 1, when a paragraph has just ended and no blank line has been
            // emitted since, one empty paragraph-start line is emitted instead of reading text.
            // blankLineCount then becomes 1, so the next call reads text again.
            if (config.txtTypeset.zipBlankCount == 1 && nextLineIsNewLine && blankLineCount == 0) { // 压缩空行
                ++blankLineCount;
                TextLine txtLine;
                txtLine = inOutPage.lines.get(inOutPage.lines.size() - 1);
                txtLine.isParagFirstLine = true;
                txtLine.bookmark.txtPos = stream.getBookmark();
            } 
            else if (!this.readNextNonBlankLine(docment, inOutPage.maxLineWidth, inOutPage.lines.get(inOutPage.lines.size() - 1), config)) 
            {
                isOk = false;
            }
        }

        // Dropping the first line keeps the page length the same after appending one.
        if (isScorllBarShowed) 
        {
            inOutPage.removeFirstLine();
        }

        inOutPage.restoreFontEnv(docment, config);
        return isOk;
    }

    /**
     * Prefers the title of the current item in the online resource. Any exception, such as a
     * failed cast or a missing item, falls back to the current inner file's trimmed title, or ""
     * if it has none.
     */
    public String getChapterTitle(IDocument document)
    {
        String fname;
        try
        {
        	KJTextFileKot kfKot = (KJTextFileKot) ((TextDocument) document).getITextFile();
        	fname = kfKot.getOnlineResource().getItem(kfKot.getCurOpenInnerFileIndex()).title;
        }
        catch(Exception e)
        {
        	if (document.getCurOpenInnerFile() != null 
	                && !StringUtil.isEmpty(document.getCurOpenInnerFile().title))
	        {
	        	fname = document.getCurOpenInnerFile().title.trim().toString();
	        }
	        else
	        {
	        	fname = "";
	        }
        }
        return fname;
    }

    public boolean readNextPage(IDocument document, TextPage inOutPage, ViewerSetting config)
    {
        boolean bRet = false;

        inOutPage.initFontEnv(document, config);
        // KOT 在线书籍且有章节标题时, 按在线书籍方式读取 (带标题)
        String s;
        s = getChapterTitle(document);
        
        String ss = (String) document.getFormatName();
        
        // The online layout with a title block is used only for format "KOT" (case ignored) with a
        // non-empty chapter title. true is passed as the default result.
        if (!StringUtil.isEmpty(s) && !StringUtil.isEmpty(ss) && ss.equalsIgnoreCase("KOT"))
        {
        	bRet = this.readOnlineBookNextPage(document, inOutPage, config, s, true);
        }else
        {
        	bRet = this.readLocalBookNextPage(document, inOutPage, config, true);
        }
        inOutPage.restoreFontEnv(document, config);
        return bRet;
    }

    /**
     * Fills the page from its current line count up to maxLineCount. The same blank-line
     * compression is used as in readScrollNextLine.
     */
    private boolean readLocalBookNextPage(IDocument document, TextPage inOutPage, ViewerSetting config, boolean bRet)
    {
        // Starting from the existing line count lets this top up a partly filled page.
        for (int i = inOutPage.lines.size(); i < inOutPage.maxLineCount; i++) 
        {
            inOutPage.addEmptyLine(true);
            if (config.txtTypeset.zipBlankCount == 1 && nextLineIsNewLine && blankLineCount == 0) { // 压缩空行
                ++blankLineCount;
                TextLine txtLine;
                txtLine = inOutPage.lines.get(inOutPage.lines.size() - 1);
                txtLine.isParagFirstLine = true;
                txtLine.bookmark.txtPos = stream.getBookmark();
            } 
            else if (this.readNextNonBlankLine(document, inOutPage.maxLineWidth, inOutPage.lines.get(inOutPage.lines.size() - 1), config) == false) 
            {
                // Stops early at end of text and reports false. The lines added so far stay on the
                // page.
                bRet = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Lays out one page of an online chapter. At chapter start, title rows are placed before the
     * text. On later pages only plain lines are read, up to maxLineCount.
     */
    private boolean readOnlineBookNextPage(IDocument document, TextPage inOutPage, ViewerSetting config, String s, boolean bRet)
    {
        long cData = stream.getBookmark();

        // 位于章节开头时绘制标题
        boolean bTitle = cData == 0;

        //边框
        Rect textArea = config.getTextArea(false);
        //字体宽度
        int fontWidth = config.txtTheme.font.getWidth();
        //字体的高度
        int fontHeight = config.txtTheme.font.getHeight();

        //得到标题的行数组
        ArrayList<String> arrStrTitle = getTitleLineArrayNew(s, textArea, fontWidth, config, document);
        int nTitleEndIndex = 0;

        //判断是否章节第一页，第一页需要绘制标题
        if (bTitle)
        {
            //第一页绘制就有了标题
            nTitleEndIndex = arrStrTitle.size();

        }
        else
        {
            //第一页后固定为0
            nTitleEndIndex = 0;
        }

        //标题的结束行的索引
        inOutPage.titleLineEnd = inOutPage.emptyLineEnd + nTitleEndIndex;

        int nCount = inOutPage.maxLineCount;

        int nStartLineIndex;

        // Each title row takes 1.5 font heights. For example, with bottom 1000, fontHeight 40 and
        // 2 title rows, 1000 - 120 = 880 is left below the title.
        int nTextHeight = textArea.bottom - fontHeight * 3 / 2 * nTitleEndIndex;
        int nPageHeight = nTextHeight - textArea.top - inOutPage.emptyLineEnd * fontHeight;

        if (bTitle)
        {
            // Continuing the example with top 0 and one leading empty line: nPageHeight = 880 - 0
            // - 40 = 840, which is 21 text lines. The loop then runs 2 + 21 - 1 = 22 times.
            int nPageRealLineCount = nPageHeight / fontHeight;
            int nItemRealLineCount = nTitleEndIndex + nPageRealLineCount - 1;
            nStartLineIndex = inOutPage.lines.size();
            nCount = nItemRealLineCount;
        }
        else
        {
            nStartLineIndex = inOutPage.lines.size();
        }

        for (int i = nStartLineIndex; i < nCount; i++)
        {
            // The leading empty lines are added before row 0 and are not counted by i.
            if (i == 0 && bTitle)
            {
                for (int n = 0; n < inOutPage.emptyLineEnd; n++)
                {
                    inOutPage.addEmptyLine(true);
                }
            }

            inOutPage.addEmptyLine(true);
            if (config.txtTypeset.zipBlankCount == 1 && nextLineIsNewLine && blankLineCount == 0) 
            {
                // 压缩空行
                ++blankLineCount;
                TextLine txtLine = inOutPage.lines.get(inOutPage.lines.size() - 1);
                txtLine.isParagFirstLine = true;
                txtLine.bookmark.txtPos = stream.getBookmark();

                // Even when this row is a compressed blank line, a title row index still receives
                // its title text.
                if (bTitle && i < nTitleEndIndex)
                {
                    this.readTitleLine(document, inOutPage.maxLineWidth, inOutPage.lines.get(inOutPage.lines.size() - 1), config, arrStrTitle.get(i));
                    inOutPage.lines.get(inOutPage.lines.size() - 1).isTitleLine = true;
                }

            } 
            else if (bTitle && i < nTitleEndIndex)
            {
                this.readTitleLine(document, inOutPage.maxLineWidth, inOutPage.lines.get(inOutPage.lines.size() - 1), config, arrStrTitle.get(i));
                inOutPage.lines.get(inOutPage.lines.size() - 1).isTitleLine = true;
            }
            else if (this.readNextNonBlankLine(document, inOutPage.maxLineWidth, inOutPage.lines.get(inOutPage.lines.size() - 1), config) == false)
            {
                bRet = false;
                // The line left empty by the failed read is marked as not a title.
                inOutPage.lines.get(inOutPage.lines.size() - 1).isTitleLine = false;
                break;
            }
        }
        return bRet;
    }

    /**
     * Cuts the title into a_nHeight slots of nTemp characters, where nTemp is the area width
     * divided by 1.5 character widths. For example, width 300 and a_nWidth 20 give 300 / 30 = 10.
     * A 25-character title in 3 slots becomes characters 0-9, 10-19 and 20-24.
     */
    public String[] getTitleLineArray(String a_strTitle, Rect a_nRect, int a_nWidth, int inSize, int a_nHeight, ViewerSetting config)
    {
        int nLen = a_strTitle.length();
        int nTemp = (a_nRect.right - a_nRect.left) / (a_nWidth * 3 / 2);
        int nCount = 0;
        String[] arrStr = new String[a_nHeight];
        for (int i = 0; i < a_nHeight; i++)
        {
            // When the whole title fits within nTemp characters, every slot receives the whole
            // title.
            if (nTemp > nLen)
            {
                //当前宽度的字符数大于字符总数
                arrStr[i] = a_strTitle;
            }
            else if (nTemp < nLen)
            {
                if (nCount + nTemp < nLen)
                {
                    arrStr[i] = a_strTitle.substring(nCount, nCount + nTemp);
                }
                else
                {
                    arrStr[i] = a_strTitle.substring(nCount, nLen);
                }
            }
            else
            {
                arrStr[i] = a_strTitle.substring(nCount, nLen);
            }

            nCount = nCount + nTemp;

        }
        return arrStr;
    }
    
    /**
     * Wraps the title greedily by measured width, with each character's document width scaled by
     * 3/2. A new row starts once one more character of fontWidth * 3/2 would reach the area width.
     * An empty title gives an empty list.
     */
    public ArrayList<String> getTitleLineArrayNew(String a_strTitle, Rect inTextArea, int fontWidth, ViewerSetting config, IDocument document)
    {
    	int nMaxWidth = inTextArea.right - inTextArea.left;
    	TextDocument textDocument = (TextDocument) document;

        char[] chs = a_strTitle.toCharArray();
        
        int nCurIndex = 0;
        int nUsedWidth = 0;
        final int MAXSIZE = 128;
        char[] chsTemp = new char[MAXSIZE];

        int len = chs.length;
        
        ArrayList<String> outBuffer = new ArrayList<String>();
        
        for (int i = 0; i < len; i++) 
        {
        	// Example: area 300, fontWidth 20, and each character 20 wide, so 30 when scaled.
        	// After 9 characters, 270 + 30 >= 300, so each row holds 9 characters.
        	int nCharLen = textDocument.getWidth(chs[i]);
        	nCharLen = nCharLen * 3 / 2;
        	nUsedWidth = nUsedWidth + nCharLen;
        	chsTemp[nCurIndex] = chs[i];
        	++nCurIndex;

            // 剩余宽度放不下一个标题字, 换行
            if ((fontWidth * 3 / 2 + nUsedWidth) >= nMaxWidth && nUsedWidth <= nMaxWidth)
            {
            	outBuffer.add(new String(chsTemp, 0, nCurIndex));
            	chsTemp = new char[MAXSIZE];
            	nCurIndex = 0;
            	nUsedWidth = 0;
            	continue;
            }
            // 最后一个字
            if (i == (len - 1)) 
            {
            	// Flushes the last row unless the wrap branch has just flushed it, because
            	// continue skips this step.
            	outBuffer.add(new String(chsTemp, 0, nCurIndex));
            }
		}
        return outBuffer;
    }

    /**
     * Reads backwards from the cursor into inOutParag until a line break or until the paragraph
     * refuses a character. The characters are then reversed into reading order. The result is
     * false when the start of the text is reached without a break.
     */
    public boolean readPrevParagraph(TextParagraph inOutParag)
    {
        // Encoder type 10 goes through the forward-collecting variant below.
        if (stream.getTextFile().getEncoder().getType() == 10) 
        {
            return this.readPrevParagraphAnsi(inOutParag);
        }

        char[] c;
        boolean isOk;

        c = readChar;
        isOk = false;

        int nCount = 0;
        while (stream.prev(c)) 
        {
            if (TextEncoding.isNewLine(c[0])) 
            {
                // The first newline going backwards ends the paragraph, and it has been stepped
                // over, so the stream is left before it. A newline just before it is taken as part
                // of the same break (such as \r\n).
                ++nCount;
                long newLinePos = stream.getBookmark();
                if (stream.prev(lookaheadChar) && !TextEncoding.isNewLine(lookaheadChar[0])) 
                {
                    stream.setBookmark(newLinePos);
                }

                isOk = true;
                break;
            }

            if (TextEncoding.isUnicodeNewLine(c[0])) 
            { 
                isOk = true;
                break;
            }

            // When the paragraph is full, the refused character is stepped over again, so the
            // stream sits just after it and that character belongs to the next backward read.
            if (!inOutParag.put(c[0], stream.getBookmark())) 
            {
                stream.next(c);
                isOk = true;
                break;
            }
        }

        // Characters were collected last-to-first, so they are reversed to restore reading order.
        inOutParag.reverse();

        return isOk;
    }

    /**
     * Scans backwards until two consecutive newline characters, a Unicode line separator, maxCount
     * non-newline characters, or the start of the text. It then reads forward to the original
     * position, so the paragraph is filled in order and keeps any single newlines inside it. The
     * stream ends before the scanned region, like readPrevParagraph.
     */
    public boolean readPrevParagraphAnsi(TextParagraph inOutParag)
    {
        char[] c;
        boolean isOk;
        long posFrom;
        long posTo;
        long posTmp;

        c = readChar;
        isOk = true;
        posFrom = stream.getBookmark();

        int nCount = 0, nBlankLine = 0;
        // nBlankLine counts newlines seen in a row going backwards. Any other character resets it
        // to 0, so a lone newline stays inside the paragraph.
        while (nBlankLine < 2 && nCount < inOutParag.maxCount) 
        {
            if (!stream.prev(c)) 
            {
                isOk = false;
                break;
            }

            if (TextEncoding.isNewLine(c[0])) 
            {
                ++nBlankLine;
                continue;
            }

            if (TextEncoding.isUnicodeNewLine(c[0])) 
            { 
                // Set to 1 so the forward pass steps back over the separator and leaves it out of
                // the paragraph.
                nBlankLine = 1;
                break;
            }

            ++nCount;
            nBlankLine = 0;
        }

        // At the start of the text the scan failed, so the resting position is 0.
        if (isOk) 
        {
            posTo = stream.getBookmark();
        } 
        else 
        {
            posTo = 0;
        }

        // Skips forward over the trailing separator characters so they are not put into the
        // paragraph.
        while (nBlankLine > 0) 
        {
            stream.next(c);

            --nBlankLine;
        }

        // Each character is stored with the position where it starts.
        posTmp = stream.getBookmark();
        while (posTmp < posFrom) 
        {
            stream.next(c);
            inOutParag.put(c[0], posTmp);

            posTmp = stream.getBookmark();
        }

        // The stream ends before the separator, so the next backward read continues above this
        // paragraph.
        stream.setBookmark(posTo);

        return isOk;
    }

    /* 向前阅读一个页面数据到限定位置 */
    public boolean readPrevPage(IDocument docment, TextPage inOutPage, ViewerSetting config)
    {
        // nSum 0 means no line cap; the page is filled until full.
        return this.readPrevPage(docment, inOutPage, 0, config);
    }

    /**
     * Fills the page backwards from the cursor, one paragraph at a time, inserting each at the
     * page head. The stream position is restored at the end, so only the page changes. The result
     * is false once the start of the text was reached.
     */
    public boolean readPrevPage(IDocument docment, TextPage inOutPage, int nSum, ViewerSetting config)
    {
        // Saved because readPrevParagraph moves the stream, and the caller expects the cursor
        // unchanged.
        long txtPrevPos = stream.getBookmark();
        TextParagraph txtParag = new TextParagraph(); // 读取的段落
        TextParagraph txtBlankParag = new TextParagraph(); // 空段落, 用来插入空行
        boolean isPrevOK;

        inOutPage.initFontEnv(docment, config);

        isPrevOK = true;
        while (!inOutPage.isFull() && isPrevOK) 
        {
            isPrevOK = this.readPrevParagraph(txtParag);

            // The last paragraph read at the start of the text is still inserted when it has
            // content.
            if (isPrevOK || !txtParag.isBlank()) 
            {
                switch (config.txtTypeset.zipBlankCount) 
                {
                case 0: // 空行跳过
                    if (!txtParag.isBlank()) 
                    {
                        inOutPage.insertHeader(docment, txtParag, stream.getBookmark(), config);
                    }
                    break;

                // Each non-blank paragraph is inserted, then the empty paragraph. Since both go to
                // the head, the blank line ends up above the paragraph.
                case 1: // 压缩空行
                    if (txtParag.isBlank()) 
                    {
                        // 空行跳过
                    } 
                    else 
                    {
                        inOutPage.insertHeader(docment, txtParag, stream.getBookmark(), config);
                        inOutPage.insertHeader(docment, txtBlankParag, stream.getBookmark(), config);
                    }
                    break;

                default: // 小于 0 时保留所有空行
                    if (config.txtTypeset.zipBlankCount < 0) 
                    {
                        inOutPage.insertHeader(docment, txtParag, stream.getBookmark(), config);
                    }
                    break;
                }
            }

            // With nSum above 0, reading stops once the page holds at least nSum lines, even if it
            // is not full.
            if (nSum > 0 && inOutPage.lines.size() >= nSum) 
            {
                break;
            }

            txtParag.setEmpty();
        }

        // Restores the position saved at entry.
        stream.setBookmark(txtPrevPos);
        inOutPage.restoreFontEnv(docment, config);

        return isPrevOK;
    }

    // -------------------------------------------------------------------------
    public boolean isEof()
    {
        // Needs an open stream.
        return stream.isEof();
    }

    public boolean isBof()
    {
        return stream.isBof();
    }
    
    // -------------------------------------------------------------------------
    public boolean findFirstNonChinese(Bookmark a_bookMark)
    {
        int nindex;

        // setBookmark also recomputes the paragraph flag. It fails for a null or rejected
        // position.
        if (!this.setBookmark(a_bookMark)) 
        {
            return false;
        }

        nindex = 0;

        for (;;) 
        {
            // Updated before every read, so on return a_bookMark holds the start of the character
            // that triggered the stop.
            a_bookMark.txtPos = stream.getBookmark();

            if (!stream.next(readChar)) 
            { // EOF
                return false;
            }

            if (TextEncoding.isUnicodeNewLine(readChar[0])) 
            { 
                // 遇到UNICODE 的行分隔符
                // 找到回退到此
                stream.setBookmark(a_bookMark.txtPos);
                return true;
            }

            if (TextEncoding.isNewLine(readChar[0])) 
            {
                // 遇到 New line, 检查后一个字符是否为段落断开位置
                if (!stream.next(lookaheadChar)) 
                {
                    return false;
                }
                
                // A newline counts as a break point when followed by another newline, a Unicode
                // separator or a Chinese space, or once more than 1024 characters have been
                // scanned. The stream stays past the peeked character. A peeked ordinary character
                // is counted and not examined again.
                if (TextEncoding.isUnicodeNewLine(lookaheadChar[0]) 
                        || TextEncoding.isNewLine(lookaheadChar[0]) 
                        || TextEncoding.isChineseSpace(lookaheadChar[0]) 
                        || nindex > 1024) 
                {
                    return true;
                }
            }

            nindex++;
        }// for-- 主循环
    }

    public boolean findPrevFirstNonChinese(Bookmark a_bookMark)
    {
        if (!this.setBookmark(a_bookMark)) 
        {
            return false;
        }

        // Walks backwards to the nearest break point. A Unicode separator gives the position
        // before it. A newline qualifies only if the character before it is a newline, a Unicode
        // separator or a Chinese space. Reaching the start of the text returns false.
        while (stream.prev(readChar)) 
        {
            if (TextEncoding.isUnicodeNewLine(readChar[0])) 
            { 
                // 是UNICODE行分隔符
                a_bookMark.txtPos = stream.getBookmark();
                return true;
            }

            if (TextEncoding.isNewLine(readChar[0])) 
            {
                // 遇到 New line 找前一个断开位置
                if (!stream.prev(lookaheadChar)) 
                {
                    return false;
                }

                if (!TextEncoding.isUnicodeNewLine(lookaheadChar[0]) 
                        && !TextEncoding.isNewLine(lookaheadChar[0]) 
                        && !TextEncoding.isChineseSpace(lookaheadChar[0])) 
                {
                    // 非段落断开位置, 继续向前查找
                    continue;
                }

                // The result is the position before the character that preceded the newline.
                a_bookMark.txtPos = stream.getBookmark();
                return true;
            }
        } // for-- 主循环

        return false;
    }

    /**
     * Moves a position onto a usable start. Invalid positions become 0, and the result is true.
     */
    public boolean adjustBookmark(Bookmark a_bookMark)
    {
        if (stream == null) 
        {
            return false;
        }

        if (!stream.isValidBookmark(a_bookMark.txtPos)) 
        {
            a_bookMark.txtPos = 0;
            return true;
        }

        ITextEncoding encoder;

        encoder = stream.getTextFile().getEncoder();
        if (encoder.isFixedBytes()) 
        {
            // Fixed-width encodings round down to a character boundary. For example, with 2 bytes
            // per character, 7 becomes 6.
            a_bookMark.txtPos =
                    a_bookMark.txtPos / encoder.getMaxByteCount() * encoder.getMaxByteCount();

            return true;
        }

        // Searches forward first. If that hits the end, a_bookMark has already been moved by the
        // forward scan, so the backward search starts from where that scan stopped.
        return this.findFirstNonChinese(a_bookMark) || this.findPrevFirstNonChinese(a_bookMark);
    }

    /**
     * Moves the cursor and works out whether the position starts a paragraph. A null pos or a
     * rejected position returns false and leaves the state unchanged.
     */
    public boolean setBookmark(Bookmark pos)
    {
        if (pos != null && stream.setBookmark(pos.txtPos)) 
        {
            // Matching lastReadPos keeps readNextLine from clearing the flag computed below.
            lastReadPos.txtPos = pos.txtPos;

            TextParagraph txtParag = new TextParagraph();
            // Nothing read backwards means the position is at the start of the text or right after
            // a line break, so the next line begins a paragraph.
            this.readPrevParagraph(txtParag);

            if (txtParag.isEmpty()) 
            {
                nextLineIsNewLine = true;
            } 
            else 
            {
                nextLineIsNewLine = false;
            }

            // readPrevParagraph moved the stream backwards, so the requested position is set
            // again.
            stream.setBookmark(pos.txtPos);

            return true;
        }
        return false;
    }

    public Bookmark getStreamCurPos()
    {
        // A new Bookmark each time, so changing it does not move the stream.
        return new Bookmark(stream.getBookmark());
    }

    // -------------------------------------------------------------------------
}
