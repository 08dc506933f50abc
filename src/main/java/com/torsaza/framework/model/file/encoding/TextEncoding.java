package com.torsaza.framework.model.file.encoding;

/**
 * 字符分类与编码常量。DefaultAnsiCharsetName 是无 BOM 文本所用的 ANSI 字符集（可在设置中切换）。
 */
public class TextEncoding {
    public static String DefaultAnsiCharsetName = "GBK";

    /** Java 字符集名：编码类型 1 UTF-8，2 UTF-16BE，3 UTF-16LE，其它为 ANSI（DefaultAnsiCharsetName） */
    public static String toEncodingString(byte type) {
        switch (type) {
            case 1:
                return "UTF-8";
            case 2:
                return "UTF-16BE";
            case 3:
                return "UTF-16LE";
            default:
                return DefaultAnsiCharsetName;
        }
    }

    public static char byte2char(byte hi, byte lo) {
        return (char) (((hi & 0xff) << 8) | (lo & 0xff));
    }

    public static char space() {
        return ' ';
    }

    public static boolean isSpace(char c) {
        return c == ' ' || c == '\t';
    }

    // 全角空格
    public static boolean isChineseSpace(char c) {
        return c == '\u3000';
    }

    public static boolean isNewLine(char c) {
        return c == '\n' || c == '\r';
    }

    // Unicode 行/段分隔符
    public static boolean isUnicodeNewLine(char c) {
        return c == '\u2028' || c == '\u2029';
    }

    // 阿拉伯数字、全角数字和中文数字（用于 "第...章" 标题）
    public static boolean isDigital(char c) {
        return (c >= '0' && c <= '9') || (c >= '\uff10' && c <= '\uff19')
                || "零〇一二三四五六七八九十百千万两壹贰叁肆伍陆柒捌玖拾佰仟".indexOf(c) >= 0;
    }

    // 全角字符（中日韩文字与全角标点）
    public static boolean isChinese(char c) {
        return (c >= '\u2010' && c <= '\u206f') || (c >= '\u2e80' && c <= '\u9fff')
                || (c >= '\uac00' && c <= '\ud7af') || (c >= '\uf900' && c <= '\ufaff')
                || (c >= '\ufe30' && c <= '\ufe4f') || (c >= '\uff00' && c <= '\uffef');
    }
}
