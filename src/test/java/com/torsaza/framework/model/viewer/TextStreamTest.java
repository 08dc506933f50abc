package com.torsaza.framework.model.viewer;

import static org.junit.Assert.assertEquals;

import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.file.format.txt.KJTextFileTxt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class TextStreamTest {
    private static final String TEXT = "第一章 开始\r\n你好，世界ABC 123\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TextStream open(String name, byte[] bom, String charset) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bom);
        out.write(TEXT.getBytes(charset));
        out.close();
        KJTextFileTxt file = new KJTextFileTxt();
        file.open(f.getPath());
        TextStream stream = new TextStream();
        stream.open(file);
        stream.setBookmark(0);
        return stream;
    }

    private static String readAll(TextStream s) {
        StringBuilder sb = new StringBuilder();
        char[] c = new char[1];
        while (s.next(c))
            sb.append(c[0]);
        return sb.toString();
    }

    @Test
    public void utf16leWithBomAndGbkReadTheSameText() throws Exception {
        TextStream utf16 = open("a.txt", new byte[]{(byte) 0xff, (byte) 0xfe}, "UTF-16LE");
        assertEquals(TEXT, readAll(utf16));
        assertEquals(TEXT.length() * 2, utf16.getBookmark());

        TextStream gbk = open("b.txt", new byte[0], "GBK");
        assertEquals(TEXT, readAll(gbk));
        // 向后读回到开头，得到同样的文字
        StringBuilder back = new StringBuilder();
        char[] c = new char[1];
        while (gbk.prev(c))
            back.insert(0, c[0]);
        assertEquals(TEXT, back.toString());
        assertEquals(0, gbk.getBookmark());
    }

    @Test
    public void theCharsetSwitchReadsABig5File() throws Exception {
        String old = TextEncoding.DefaultAnsiCharsetName;
        try {
            TextEncoding.DefaultAnsiCharsetName = "Big5";
            String text = "第一章 開始\r\n繁體中文ABC\n";
            File f = tmp.newFile("c.txt");
            FileOutputStream out = new FileOutputStream(f);
            out.write(text.getBytes("Big5"));
            out.close();
            KJTextFileTxt file = new KJTextFileTxt();
            file.open(f.getPath());
            TextStream stream = new TextStream();
            stream.open(file);
            stream.setBookmark(0);
            assertEquals(text, readAll(stream));
        } finally {
            TextEncoding.DefaultAnsiCharsetName = old;
        }
    }
}
