package com.torsaza.framework.model.file.encoding;

import com.torsaza.framework.model.file.CharsetConvertArg;

/**
 * UTF-8 编码（类型 1）。四字节序列（BMP 以外）解为 '?'。
 */
public class Utf8Encoding implements ITextEncoding {

    @Override
    public int getMaxByteCount() {
        return 4;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public boolean isFixedBytes() {
        return false;
    }

    private static int seqLength(int b) {
        if (b < 0x80) return 1;
        if ((b & 0xe0) == 0xc0) return 2;
        if ((b & 0xf0) == 0xe0) return 3;
        if ((b & 0xf8) == 0xf0) return 4;
        return 1;
    }

    @Override
    public boolean nextChar(CharsetConvertArg arg) {
        byte[] buf = arg.buf;
        int p = arg.pos;
        if (p >= buf.length)
            return false;
        int b = buf[p] & 0xff;
        int n = seqLength(b);
        if (p + n > buf.length)
            n = 1;
        char c;
        switch (n) {
            case 1:
                c = b < 0x80 ? (char) b : '?';
                break;
            case 2:
                c = (char) (((b & 0x1f) << 6) | (buf[p + 1] & 0x3f));
                break;
            case 3:
                c = (char) (((b & 0x0f) << 12) | ((buf[p + 1] & 0x3f) << 6) | (buf[p + 2] & 0x3f));
                break;
            default:
                c = '?';
                break;
        }
        arg.result = c;
        arg.nextPos = p + n;
        return true;
    }

    @Override
    public boolean prevChar(CharsetConvertArg arg) {
        int p = arg.pos;
        if (p <= 0)
            return false;
        // 跳过后续字节 10xxxxxx，找到序列开头
        int start = p - 1;
        while (start > 0 && p - start < 4 && (arg.buf[start] & 0xc0) == 0x80)
            start--;
        CharsetConvertArg a = new CharsetConvertArg();
        a.init(arg.buf, start);
        nextChar(a);
        arg.result = a.result;
        arg.nextPos = start;
        return true;
    }
}
