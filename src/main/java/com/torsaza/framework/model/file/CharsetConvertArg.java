package com.torsaza.framework.model.file;

/**
 * 编码转换参数：输入字节缓冲与位置，输出解出的字符和下一个位置。
 */
public class CharsetConvertArg {
    public byte[] buf;
    public int pos;
    public char result;
    public int nextPos;

    public void init(byte[] buf, int pos) {
        this.buf = buf;
        this.pos = pos;
        this.result = 0;
        this.nextPos = pos;
    }
}
