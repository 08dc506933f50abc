package com.torsaza.framework.model.file.format.txt;

import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.encoding.AnsiEncoding;
import com.torsaza.framework.model.file.encoding.ITextEncoding;
import com.torsaza.framework.model.file.encoding.UnicodeEncoding;
import com.torsaza.framework.model.file.encoding.Utf8Encoding;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.HyperLinks;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * TXT 文件。编码由 BOM 决定（FF FE 为 UTF-16LE，FE FF 为 UTF-16BE，EF BB BF 为 UTF-8）；
 * 无 BOM 时，开头是合法的 UTF-8 多字节文字则为 UTF-8，否则为 ANSI（TextEncoding.DefaultAnsiCharsetName）。
 */
public class KJTextFileTxt implements IKJTextFile {
    protected RandomAccessFile file;
    protected String path;
    protected ITextEncoding encoder;
    protected int bomSize;
    protected long length;

    @Override
    public boolean open(String path) {
        close();
        try {
            file = new RandomAccessFile(path, "r");
            this.path = path;
            length = file.length();
            byte[] head = new byte[4096];
            int n = file.read(head);
            if (n < 0)
                n = 0;
            detectEncoding(head, n);
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    protected void detectEncoding(byte[] head, int n) {
        bomSize = 0;
        if (n >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            bomSize = 2;
            encoder = new UnicodeEncoding(false);
        } else if (n >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            bomSize = 2;
            encoder = new UnicodeEncoding(true);
        } else if (n >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            bomSize = 3;
            encoder = new Utf8Encoding();
        } else if (isUtf8(head, n)) {
            encoder = new Utf8Encoding();
        } else {
            encoder = new AnsiEncoding();
        }
    }

    // 有多字节序列且全部合法（末尾被截断的序列不算错）
    private static boolean isUtf8(byte[] b, int n) {
        boolean multi = false;
        int i = 0;
        while (i < n) {
            int c = b[i] & 0xff;
            int len;
            if (c < 0x80) len = 1;
            else if ((c & 0xe0) == 0xc0) len = 2;
            else if ((c & 0xf0) == 0xe0) len = 3;
            else if ((c & 0xf8) == 0xf0) len = 4;
            else return false;
            if (i + len > n)
                break;
            for (int k = 1; k < len; k++) {
                if ((b[i + k] & 0xc0) != 0x80)
                    return false;
            }
            if (len > 1)
                multi = true;
            i += len;
        }
        return multi;
    }

    @Override
    public boolean isOpen() {
        return file != null;
    }

    @Override
    public boolean close() {
        if (file == null)
            return false;
        try {
            file.close();
        } catch (IOException e) {
        }
        file = null;
        return true;
    }

    @Override
    public ITextEncoding getEncoder() {
        return encoder;
    }

    @Override
    public long getTextLength() {
        return length - bomSize;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public void setTextPos(long pos) {
        try {
            file.seek(pos + bomSize);
        } catch (IOException e) {
        }
    }

    @Override
    public int read(byte[] buf) {
        try {
            int total = 0;
            while (total < buf.length) {
                int n = file.read(buf, total, buf.length - total);
                if (n < 0)
                    break;
                total += n;
            }
            return total;
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public CharSequence getFilePath() {
        return path;
    }

    @Override
    public CharSequence getCompositeFilePath() {
        return null;
    }

    @Override
    public CharSequence getFormatName() {
        return "TXT";
    }

    @Override
    public boolean isCompositeFile() {
        return false;
    }

    @Override
    public List<InnerFileInfo> getInnerFiles() {
        return null;
    }

    @Override
    public InnerFileInfo getCurOpenInnerFile() {
        return null;
    }

    @Override
    public int getCurOpenInnerFileIndex() {
        return -1;
    }

    @Override
    public InnerFileInfo getNextInnerFile() {
        return null;
    }

    @Override
    public InnerFileInfo getPrevInnerFile() {
        return null;
    }

    @Override
    public boolean openInnerFile(String name) {
        return false;
    }

    @Override
    public boolean isExistInnerFile(String name) {
        return false;
    }

    @Override
    public List<BookmarkWithContent> getAllChapters() {
        return null;
    }

    @Override
    public List<InnerFileInfo> getCompositeFileChapters() {
        return null;
    }

    @Override
    public boolean canBuildChapters() {
        return true;
    }

    @Override
    public HyperLinks getHypterLinks() {
        return null;
    }

    @Override
    public String getHyperLinkPath(HyperLink link) {
        return null;
    }
}
