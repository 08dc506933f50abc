package com.torsaza.framework.model.file.encoding;

import com.torsaza.framework.model.file.CharsetConvertArg;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * ANSI 多字节编码（类型 10），如 GBK、Big5：单字节或 前导字节+尾字节。
 * 字符集名取自 TextEncoding.DefaultAnsiCharsetName。
 */
public class AnsiEncoding implements ITextEncoding {
    private final String charsetName;
    private final CharsetDecoder decoder;
    private final boolean[] isLead = new boolean[256];
    private final char[] single = new char[256];
    private final ByteBuffer in = ByteBuffer.allocate(2);
    private final CharBuffer out = CharBuffer.allocate(2);

    public AnsiEncoding() {
        this(TextEncoding.DefaultAnsiCharsetName);
    }

    public AnsiEncoding(String charsetName) {
        this.charsetName = charsetName;
        decoder = Charset.forName(charsetName).newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // 单独能解出一个字符的字节是单字节字符，其余高位字节为前导字节
        for (int b = 0; b < 256; b++) {
            int c = decode((byte) b, (byte) 0, 1);
            if (c >= 0) {
                single[b] = (char) c;
            } else {
                isLead[b] = b >= 0x80;
                single[b] = '?';
            }
        }
    }

    public String getCharsetName() {
        return charsetName;
    }

    private synchronized int decode(byte b1, byte b2, int len) {
        in.clear();
        in.put(b1);
        if (len > 1)
            in.put(b2);
        in.flip();
        out.clear();
        decoder.reset();
        CoderResult r = decoder.decode(in, out, true);
        if (r.isError() || in.hasRemaining())
            return -1;
        decoder.flush(out);
        if (out.position() != 1)
            return -1;
        return out.get(0);
    }

    @Override
    public int getMaxByteCount() {
        return 2;
    }

    @Override
    public byte getType() {
        return 10;
    }

    @Override
    public boolean isFixedBytes() {
        return false;
    }

    @Override
    public boolean nextChar(CharsetConvertArg arg) {
        byte[] buf = arg.buf;
        int p = arg.pos;
        if (p >= buf.length)
            return false;
        int b = buf[p] & 0xff;
        if (isLead[b] && p + 1 < buf.length) {
            int c = decode(buf[p], buf[p + 1], 2);
            arg.result = c >= 0 ? (char) c : '?';
            arg.nextPos = p + 2;
        } else {
            arg.result = single[b];
            arg.nextPos = p + 1;
        }
        return true;
    }

    @Override
    public boolean prevChar(CharsetConvertArg arg) {
        byte[] buf = arg.buf;
        int p = arg.pos;
        if (p <= 0)
            return false;
        int last = buf[p - 1] & 0xff;
        int start = p - 1;
        if (last >= 0x40) {
            // 之前连续的前导字节个数为奇数时，最后一个字节是双字节字符的尾字节
            int k = 0;
            int i = p - 2;
            while (i >= 0 && isLead[buf[i] & 0xff]) {
                k++;
                i--;
            }
            if ((k & 1) == 1)
                start = p - 2;
        }
        CharsetConvertArg a = new CharsetConvertArg();
        a.init(buf, start);
        nextChar(a);
        arg.result = a.result;
        arg.nextPos = start;
        return true;
    }
}
