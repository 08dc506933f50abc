package com.torsaza.framework.model.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.model.viewer.config.ViewerSettingDaoBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// A TXT book opened, paged, searched and marked through KJViewer and TextDocument as the reader does.
@RunWith(RobolectricTestRunner.class)
public class TextDocumentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 量字宽：汉字 20，其它 10
    static class FixedWidthRender implements ITextDocumentRender {
        public byte getWidth(char ch) { return (byte) (ch < 0x100 ? 10 : 20); }
        public void iniFontEnv(ViewerSetting setting) {}
        public void restoreFontEnv(ViewerSetting setting) {}
        public void clearBkImageCache() {}
        public Object clone() { return this; }
        public void draw(IDisplay display, IDocument doc, Rect workArea, Rect updateRect) {}
    }

    private static final ViewerSettingDaoBase DAO = new ViewerSettingDaoBase();

    private KJViewer viewer;
    private String text;
    private File book;

    @Before
    public void setUp() throws Exception {
        StringBuilder sb = new StringBuilder();
        String[] heads = {"第一章", "第2章", "第三章"};
        for (int c = 1; c <= 3; c++) {
            sb.append(heads[c - 1]).append(" 标题").append(c).append("\r\n");
            for (int p = 0; p < 8; p++)
                sb.append("　　这是本章的第").append(c * 10 + p).append("段，文字比较长，需要换行才能排下。abc def\r\n");
            if (c == 1)
                sb.append("这里有一个词 needle 。\r\n");
        }
        sb.append("结尾有一个词 needle 在这里\r\n");
        text = sb.toString();
        book = write("book.txt", new byte[0], "GBK");
        DocumentRenderFactory.registerRender(1, new FixedWidthRender());
        viewer = new KJViewer(DAO);
        viewer.setting.init(0, 0, 320, 480);
    }

    @After
    public void tearDown() {
        DocumentRenderFactory.unregisterRender(1);
    }

    private File write(String name, byte[] bom, String charset) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bom);
        out.write(text.getBytes(charset));
        out.close();
        return f;
    }

    private static long gbkBytes(String s) throws Exception {
        return s.getBytes("GBK").length;
    }

    private TextDocument open(File f) {
        assertTrue(viewer.openFile(f.getPath(), new Bookmark(0), 109));
        return (TextDocument) viewer.doc;
    }

    @Test
    public void gbkAndUtf16PageForwardThenBackToTheSameOffsets() throws Exception {
        File utf16 = write("utf16.txt", new byte[]{(byte) 0xff, (byte) 0xfe}, "UTF-16LE");
        for (File f : new File[]{book, utf16}) {
            TextDocument doc = open(f);
            long first = doc.getCurPos();
            doc.nextPage();
            long second = doc.getCurPos();
            doc.nextPage();
            long third = doc.getCurPos();
            assertTrue(f.getName(), second > first && third > second);
            // 没有翻页历史时向前读
            doc.setCurPos(third);
            doc.prevPage();
            assertEquals(f.getName(), second, doc.getCurPos());
            doc.prevPage();
            assertEquals(f.getName(), first, doc.getCurPos());
        }
    }

    @Test
    public void paragraphsSplitByLfAloneReadBackToTheSameOffsets() throws Exception {
        // 段落之间只有 \n：向前读时上一段不并进本段
        text = text.replace("\r\n", "\n");
        TextDocument doc = open(write("lf.txt", new byte[]{(byte) 0xff, (byte) 0xfe}, "UTF-16LE"));
        long first = doc.getCurPos();
        doc.nextPage();
        long second = doc.getCurPos();
        doc.nextPage();
        doc.setCurPos(doc.getCurPos());
        doc.prevPage();
        assertEquals(second, doc.getCurPos());
        doc.prevPage();
        assertEquals(first, doc.getCurPos());
    }

    @Test
    public void chapterHeadingsAreFound() throws Exception {
        List<BookmarkWithContent> chapters = KJViewer.findAllChapter(DAO, book.getPath(), '第', '章');
        assertEquals(3, chapters.size());
        assertEquals("第2章 标题2", chapters.get(1).content.toString().trim());
        assertEquals(gbkBytes(text.substring(0, text.indexOf("第2章"))), chapters.get(1).txtPos);
    }

    @Test
    public void searchFindsAWordAcrossAPageBreakThenTheNextMatch() throws Exception {
        TextDocument doc = open(book);
        doc.nextPage();
        long second = doc.getCurPos();
        int at = new String(Arrays.copyOf(text.getBytes("GBK"), (int) second), "GBK").length();
        // 从本段的序号（每段不同）起，到下一页的头三个字
        int from = text.lastIndexOf("第", at);
        String word = text.substring(from, at + 3);
        SearchResult r = doc.search(new Bookmark(0), word, null);
        assertTrue(r.isFind);
        assertEquals(gbkBytes(text.substring(0, from)), r.matchBeginPos);
        assertEquals(second + gbkBytes(text.substring(at, at + 3)), r.matchEndPos);

        // 搜索页的"下一个"：从上一个匹配处跳过关键词的长度接着找
        SearchResult one = doc.search(new Bookmark(0), "needle", null);
        SearchResult two = doc.search(new Bookmark(one.matchBeginPos), "needle".length(), "needle", null);
        assertEquals(gbkBytes(text.substring(0, text.lastIndexOf("needle"))), two.matchBeginPos);
        assertEquals(gbkBytes(text.substring(0, text.indexOf("needle"))), one.matchBeginPos);
    }

    @Test
    public void bookmarkWithContentKeepsItsText() {
        TextDocument doc = open(book);
        doc.nextPage();
        BookmarkWithContent bm = doc.getBookmark();
        TextLine first = doc.getPage().lines.get(0);
        assertEquals(doc.getCurPos(), bm.txtPos);
        assertTrue(bm.content.length() > 0);
        assertTrue(first.getText().trim().startsWith(bm.content.toString().substring(0, 3)));
        List<BookmarkWithContent> back = BookmarkWithContent.read(BookmarkWithContent.write(Collections.singletonList(bm)));
        assertEquals(bm.content.toString(), back.get(0).content.toString());
        assertEquals(bm.txtPos, back.get(0).txtPos);
    }
}
