package com.torsaza.framework.model.file.encoding;

import com.torsaza.framework.model.file.CharsetConvertArg;

/**
 * 文本编码：从字节缓冲中向后/向前解出一个字符。
 * 类型：1 UTF-8，2 UTF-16BE，3 UTF-16LE，10 ANSI（TextEncoding.DefaultAnsiCharsetName，默认 GBK）。
 */
public interface ITextEncoding {
    int getMaxByteCount();

    byte getType();

    boolean isFixedBytes();

    // 从 arg.pos 解出一个字符：arg.result，arg.nextPos 为其后的位置
    boolean nextChar(CharsetConvertArg arg);

    // 解出 arg.pos 之前的一个字符：arg.result，arg.nextPos 为其开始位置
    boolean prevChar(CharsetConvertArg arg);
}
