package com.torsaza.framework.model.file.encoding;

import com.torsaza.framework.model.file.CharsetConvertArg;

/**
 * UTF-16 编码（类型 2 大端，类型 3 小端），每字符 2 字节。
 */
public class UnicodeEncoding implements ITextEncoding {
    private final boolean bigEndian;

    public UnicodeEncoding(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    @Override
    public int getMaxByteCount() {
        return 2;
    }

    @Override
    public byte getType() {
        return (byte) (bigEndian ? 2 : 3);
    }

    @Override
    public boolean isFixedBytes() {
        return true;
    }

    private char charAt(byte[] buf, int p) {
        return bigEndian ? TextEncoding.byte2char(buf[p], buf[p + 1]) : TextEncoding.byte2char(buf[p + 1], buf[p]);
    }

    @Override
    public boolean nextChar(CharsetConvertArg arg) {
        if (arg.pos + 1 >= arg.buf.length)
            return false;
        arg.result = charAt(arg.buf, arg.pos);
        arg.nextPos = arg.pos + 2;
        return true;
    }

    @Override
    public boolean prevChar(CharsetConvertArg arg) {
        if (arg.pos < 2)
            return false;
        arg.nextPos = arg.pos - 2;
        arg.result = charAt(arg.buf, arg.nextPos);
        return true;
    }
}
