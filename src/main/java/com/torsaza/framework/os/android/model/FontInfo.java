package com.torsaza.framework.os.android.model;

/**
 * 用户导入的字体：StorageService 的 USER_FONTS_TABLE 一行（字体管理页显示和删除）。
 */
public class FontInfo {
    /** "file://" 加字体文件路径，与阅读设置 TextFont.name 的写法相同 */
    public String fontPath;
    /** 不带扩展名的文件名 */
    public String fontName;
    /** SD 卡上的原始路径 */
    public String SDPath;
}
